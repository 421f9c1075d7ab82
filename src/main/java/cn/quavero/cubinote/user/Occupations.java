/*
 * Wraps the occupation list of a GetOccupation reply; jsonStrToOccupations builds it from the
 * reply text through BaseData's jsonStrToObject.
 */
package cn.quavero.cubinote.user;

import cn.quavero.cubinote.data.BaseData;

import java.util.ArrayList;

/**
 * The occupation list of the GetOccupation reply, as the reply's "occupations" key holds it.
 */
public class Occupations extends BaseData {

    public ArrayList<Occupation> occupations;

    /**
     * Null when the text is not a JSON object.
     */
    public static Occupations jsonStrToOccupations(String jsonData) {
        return jsonStrToObject(jsonData, Occupations.class);
    }
}
