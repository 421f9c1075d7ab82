/*
 * Parses a JSON object text into a CityList with Gson. A quick org.json parse first rejects null
 * or non-object input, and any Gson failure is logged and gives null, so callers must handle a
 * null result.
 */
package cn.quavero.cubinote.user;

import cn.quavero.cubinote.common.CommonAPI;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityList {
    public List<City> cityList;

    /**
     * Only a JSON object passes; an array or malformed text throws JSONException and gives false.
     */
    private static boolean checkDataIsJson(String jsonData) {
        if (jsonData == null) {
            return false;
        }
        try {
            new JSONObject(jsonData);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    public static CityList jsonStrToObj(String jsonData) {
        CityList mCityList = null;
        if (jsonData == null) {
            return null;
        }
        if (!checkDataIsJson(jsonData)) {
            return null;
        }
        Gson gson = new Gson();
        try {
            mCityList = gson.fromJson(jsonData, CityList.class);
        } catch (Exception err) {
            CommonAPI.PrintLog("解析异常jsonData=" + jsonData);
            err.printStackTrace();
        }
        return mCityList;
    }

}
