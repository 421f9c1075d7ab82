/*
 * Parses a JSON response into a list of Subscribe items, using the same null, JSON-check and Gson
 * steps as the other parsers in this package.
 */
package cn.quavero.cubinote.data;

import cn.quavero.cubinote.common.CommonAPI;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SubscribeList extends BaseData {
    /**
     * Starts empty, so a list built with the constructor is never null.
     */
    public ArrayList<Subscribe> subscribeList = new ArrayList<>();

    public static SubscribeList jsonStrToSubscribe(String jsonData) {
        if (jsonData == null) {
            return null;
        }
        if (!checkDataIsJson(jsonData)) {
            return null;
        }
        SubscribeList result = null;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(jsonData, SubscribeList.class);
        } catch (Exception e) {
            // Logs the whole raw JSON before printing the stack trace, and the method then returns
            // null.
            CommonAPI.PrintLog("解析异常jsonData=" + jsonData);
            e.printStackTrace();
        }
        return result;
    }

}
