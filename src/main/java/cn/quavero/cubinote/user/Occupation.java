/*
 * One occupation's id and name, read through the getters; the fields have no setters.
 */
package cn.quavero.cubinote.user;

/**
 * An occupation the user can choose, from GetOccupation ("occupations").
 */
public class Occupation {

    int occupationID;
    String occupationName;

    public int getOccupationID() {
        return occupationID;
    }

    public String getOccupationName() {
        return occupationName;
    }
}
