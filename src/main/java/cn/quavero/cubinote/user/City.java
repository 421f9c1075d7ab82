/*
 * Holds one province name and its city names as read from the region list; both getters return the
 * stored objects as they are.
 */
package cn.quavero.cubinote.user;

import java.util.List;

/**
 * A province of the region list (res/raw city and city_en: {"cityList":[{"name":..,
 * "cities":[..]}]}) with the names of its cities.
 */
public class City {

    private String name;
    private List<String> cities;

    public String getName() {
        return name;
    }

    public List<String> getCities() {
        return cities;
    }
}
