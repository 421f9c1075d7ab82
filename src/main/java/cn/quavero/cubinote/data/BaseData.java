/*
 * Subclasses add only fields: output goes through toJson or toJsonDisableHtmlEscaping, and input
 * goes through jsonStrToObject, which first checks the text with org.json and only then lets Gson
 * build an object of the given class. Each call builds its own Gson, so nothing is shared between
 * calls.
 */
package cn.quavero.cubinote.data;

import cn.quavero.cubinote.common.CommonAPI;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's JSON data classes: Gson turns an object into JSON and back, field names being
 * the JSON keys.
 */
public class BaseData {

    public String toJson() {
        // Gson writes the fields of the runtime class, so a subclass's fields are included.
        return new Gson().toJson(this);
    }

    /**
     * Like toJson, but characters such as '<', '>', '=' and '&' are written as they are, not as
     * escape sequences.
     */
    public String toJsonDisableHtmlEscaping() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    /**
     * True only when the text parses as a JSON object; null, a JSON array or a bare value give
     * false.
     */
    public static boolean checkDataIsJson(String jsonData) {
        if (jsonData == null) {
            return false;
        }
        try {
            new JSONObject(jsonData);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for null input, for text that is not a JSON object, or when Gson fails; parse
     * errors are only logged.
     */
    public static <T> T jsonStrToObject(String jsonData, Class<T> cls) {
        // The text is parsed once with org.json only to turn away anything that is not an object
        // before Gson sees it.
        if (!checkDataIsJson(jsonData)) {
            return null;
        }
        T result = null;
        try {
            result = new Gson().fromJson(jsonData, cls);
        } catch (Exception e) {
            CommonAPI.PrintLog("json parse error, jsonData=" + jsonData);
            e.printStackTrace();
        }
        // Still null after a failure, so callers must check the result.
        return result;
    }
}
