/*
 * Holds a list of Wi-Fi entries and rebuilds it from a JSON string with Gson.
 */
package cn.quavero.cubinote.smartconfig;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.BaseData;
import cn.quavero.cubinote.data.WifiData;

import com.google.gson.Gson;

import java.util.ArrayList;

class WifiLocalList extends BaseData {
    public static WifiLocalList wifiLocalList;
    ArrayList<WifiData> wifiList;

    public ArrayList<WifiData> getWifiList() {
        return wifiList;
    }

    public void setWifiList(ArrayList<WifiData> wifiList) {
        this.wifiList = wifiList;
    }

    /**
     * Returns null for null input, for text that checkDataIsJson rejects, and when Gson fails,
     * which is logged with the input.
     */
    public WifiLocalList jsonStrToWifiList(String jsonData) {
        if (jsonData == null) {
            return null;
        } else if (!checkDataIsJson(jsonData)) {
            return null;
        }
        WifiLocalList mWifiLocalList = null;
        Gson gson = new Gson();
        try {
            mWifiLocalList = gson.fromJson(jsonData, WifiLocalList.class);
        } catch (Exception e) {
            CommonAPI.PrintLog("解析异常jsonData=" + jsonData);
            e.printStackTrace();
        }
        return mWifiLocalList;
    }

}
