/*
 * Server address and port, turned to and from JSON with Gson.
 */
package cn.quavero.cubinote.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ServerIp extends BaseData {
    String ip;
    int port;

    @Override
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Returns null in three cases: the input is null, checkDataIsJson rejects it, or Gson throws.
     * On a Gson failure the stack trace is printed.
     */
    public static ServerIp jsonStrToServerIp(String jsonData) {
        if (jsonData == null) {
            return null;
        }
        if (!checkDataIsJson(jsonData)) {
            return null;
        }
        ServerIp result = null;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(jsonData, ServerIp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
