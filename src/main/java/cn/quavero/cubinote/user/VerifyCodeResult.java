/*
 * Holds a code and message pair and converts it to and from JSON with Gson, first checking with
 * org.json that incoming text is a JSON object.
 */
package cn.quavero.cubinote.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeResult {

    /**
     * Package-private fields are still read and written by Gson through reflection, under the JSON
     * names code and msg.
     */
    int code;
    String msg;

    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

    /**
     * True only when the text parses as a JSON object; arrays, bare values and malformed text give
     * false.
     */
    public static boolean checkDataIsJson(String jsonstr) {
        try {
            new JSONObject(jsonstr);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public static VerifyCodeResult jsonStrToUser(String jsonstr) {
        if (jsonstr == null)
            return null;

        //判断 获取的data是否为 json
        if (!checkDataIsJson(jsonstr))
            return null;

        //采用gson 更简化
        Gson gson = new Gson();
        VerifyCodeResult rSendPaperResultList = null;
        // Gson errors are logged and swallowed, so a null result means null input, non-object text
        // or a failed mapping.
        try {
            rSendPaperResultList = gson.fromJson(jsonstr, VerifyCodeResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rSendPaperResultList;
    }
}
