/*
 * Wraps the hobby list of a GetHobby reply; jsonStrToHobbys builds it from the reply text through
 * BaseData's jsonStrToObject.
 */
package cn.quavero.cubinote.user;

import cn.quavero.cubinote.data.BaseData;

import java.util.ArrayList;

/**
 * The hobby list of the GetHobby reply, as the reply's "hobby" key holds it.
 */
public class Hobbys extends BaseData {

    public ArrayList<Hobby> hobby;

    /**
     * Null when the text is not a JSON object.
     */
    public static Hobbys jsonStrToHobbys(String jsonData) {
        return jsonStrToObject(jsonData, Hobbys.class);
    }
}
