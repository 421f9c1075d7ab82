/*
 * Blocking HTTP helpers for printer Wi-Fi setup. checkSys reads the printer's /sys/ status JSON
 * and maps it to a ConfigResult code. sendRouterInfoToDevice posts the router SSID and password to
 * GlobalInfo.wifiConfigUri and wraps the reply in a ConfigWifiResult. Each call builds its own
 * DefaultHttpClient with fixed timeouts, so calls share no connection state and can be repeated
 * freely. getSecurityByCapabilities separately turns a Wi-Fi scan capabilities string into a
 * numeric security level.
 */
package cn.quavero.cubinote.smartconfig;

import android.content.Context;
import android.util.Log;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.ConfigWifiResult;
import cn.quavero.cubinote.quickprint.util.LogUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Static helpers that talk over HTTP to the printer on its hotspot (GlobalInfo.getPrinterHost)
 * during Wi-Fi setup. Every call blocks, so none of them may run on the main thread.
 */
public class WiFiConfig {
    private static final String TAG = WiFiConfig.class.getSimpleName();


    /**
     * Returns CONFIGUR_SUCCESS when station.configured is 1 and station.status is 2, and 0 when
     * configured is 0. For configured 1 with any other status, it picks a failure code by
     * searching the raw body for reason keywords. Any network, parse or missing-key failure ends
     * in UNKNOWN_ERROR.
     */
    public static int checkSys() {
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        // Connect and read timeouts of 5 s each bound how long one poll can block when the printer
        // does not answer.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 5000); // Timeout
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 5000);
        HttpGet hg = new HttpGet("http://" + GlobalInfo.getInstance().getPrinterHost() + "/sys/");
        String response;
        try {
            // BasicResponseHandler returns the body as a string and throws for HTTP status 300 or
            // above, which lands in the catch below.
            response = httpclient.execute(hg, new BasicResponseHandler());
            CommonAPI.PrintLog("SetServerString " + response);
            if (response != null) {
                int ret;
                CommonAPI.PrintLog(TAG, "in if checking");
                JSONObject json = new JSONObject(response);
                JSONObject smart = json.getJSONObject("connection").getJSONObject("station");
                // Both values arrive as JSON strings and are parsed here; a non-numeric value
                // throws NumberFormatException and yields UNKNOWN_ERROR.
                int configured = Integer.parseInt(smart.getString("configured"));
                int stationStatus = Integer.parseInt(smart.getString("status"));
                if (configured == 0) {
                    ret = 0;
                } else if (configured == 1 && stationStatus == 2) {
                    ret = ConfigResult.CONFIGUR_SUCCESS;
                } else {
                    if (configured == 1 && stationStatus != 2) {
                        // Keywords are searched in the whole response, not just the station
                        // object, and in this order. A body holding both auth_failed and
                        // dhcp_failed therefore reports PASSWD_ERROR.
                        if (response.contains("auth_failed")) {
                            CommonAPI.PrintLog("inside provresult authentication failed");
                            ret = ConfigResult.PASSWD_ERROR;
                        } else if (response.contains("network_not_found")) {
                            CommonAPI.PrintLog("inside provresult network not found");
                            ret = ConfigResult.Network_not_found;
                        } else if (response.contains("dhcp_failed")) {
                            CommonAPI.PrintLog("inside provresult DHCP Failure");
                            ret = ConfigResult.DHCP_Failure;
                        } else if (response.contains("other")) {
                            CommonAPI.PrintLog("inside provresult other");
                            ret = ConfigResult.Network_not_found;
                        } else {
                            CommonAPI.PrintLog("inside provresult tap");
                            // No recognised reason in the body: returns 0, the same value as
                            // UNCONFIGURED.
                            ret = 0;
                        }
                    } else if (response.contains("404")) {
                        ret = ConfigResult.SERVER_NOT_FOUND;
                    } else if (response.contains("Timeout ")) {
                        ret = ConfigResult.SERVER_TIMEOUT;
                    } else if (response.contains("no \"marvell\"")) {
                        ret = ConfigResult.UNKNOWN_DEVICE;
                    } else {
                        ret = ConfigResult.UNKNOWN_ERROR;
                    }
                }
                return ret;
            }
            return ConfigResult.UNKNOWN_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The one-second pause before returning slows a caller that polls this in a loop
                // while the printer is unreachable.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            Log.d("Exception", "Exception");
            return ConfigResult.UNKNOWN_ERROR;
        }
    }


    /**
     * Maps a capabilities string to 4, 3, 1 or 0. WPA2 is tested before WPA because every WPA2
     * string also contains WPA. For example, [WPA-PSK-CCMP][ESS] gives 3 and [WPA2-PSK-CCMP] gives
     * 4. A null argument throws NullPointerException.
     */
    public static int getSecurityByCapabilities(String security) {

        if (security.contains("WPA2"))
            return 4;
        else if (security.contains("WPA"))
            return 3;
        else if (security.contains("WEP"))
            return 1;
        else
            return 0;

    }

    /**
     * Returns code 1 with the config_success text when the reply body contains success, and -11
     * with config_fail otherwise. If building, sending or reading fails, it returns -11 with the
     * exception message. mAuthType is sent as the ip field; security is sent as 7 and channel as
     * 0. Timeouts here are 10 s.
     */
    public static ConfigWifiResult sendRouterInfoToDevice(String ssid, String password, int mSecurityType, int mAuthType, int loopTime, Context context) {
        ConfigWifiResult result = new ConfigWifiResult();
        BasicHttpParams httpParameters1 = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters1, 10000); // Timeout
        HttpConnectionParams.setSoTimeout(httpParameters1, 10000);
        HttpClient httpclient = new DefaultHttpClient(httpParameters1);

        try {
            HttpPost httppost = new HttpPost(GlobalInfo.wifiConfigUri);
            // The JSON is assembled by hand, so the plain ssid and key go through
            // escapeJsonString: an SSID of My"Net is sent as "ssid":"My\"Net". The ssid2/key2 and
            // ssid3/key3 fields carry Base64 of the UTF-8 and GBK bytes respectively.
            String postData = "{\"ssid\":\"" + escapeJsonString(ssid) + "\",\"security\":7,\"channel\":0,";
            postData += "\"ssid2\":\"" + CommonAPI.base64EncodeBuffer(ssid.getBytes(StandardCharsets.UTF_8)) + "\",";
            postData += "\"key2\":\"" + CommonAPI.base64EncodeBuffer(password.getBytes(StandardCharsets.UTF_8)) + "\",";
            // getBytes("GBK") can throw UnsupportedEncodingException, which the catch turns into a
            // -11 result.
            postData += "\"ssid3\":\"" + CommonAPI.base64EncodeBuffer(ssid.getBytes("GBK")) + "\",";
            postData += "\"key3\":\"" + CommonAPI.base64EncodeBuffer(password.getBytes("GBK")) + "\",";
            postData += "\"key\":\"" + escapeJsonString(password) + "\",\"ip\":" + mAuthType + "}";

            StringEntity se = new StringEntity(postData);

            se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            httppost.setEntity(se);
            HttpResponse httpResponse = httpclient.execute(httppost);
            Log.e(TAG, "response111" + httpResponse);
            if (httpResponse != null) {


                InputStream is = httpResponse.getEntity().getContent();

                int ch;
                final StringBuilder sb = new StringBuilder();
                // Each byte is appended as one char without charset decoding. Only the ASCII word
                // success is looked for, and it survives this byte-wise read.
                while ((ch = is.read()) != -1) {
                    sb.append((char) ch);
                }
                Log.e(TAG, "response222" + sb.toString());
                CommonAPI.PrintLog("Marvell", sb.toString());
                if (sb.toString().contains("success")) {
                    LogUtils.Printjay("config success---");
                    result.setResultCode(1);
                    result.setResult(context.getString(R.string.config_success));
                    return result;

                } else {
                    result.setResultCode(-11);
                    result.setResult(context.getString(R.string.config_fail));
                    return result;

                }
            } else {
                result.setResultCode(-11);
                result.setResult(context.getString(R.string.config_fail));
                return result;

            }
        } catch (Exception e) {
            LogUtils.Printjay("config fail  exception---" + e.getMessage());
            result.setResultCode(-11);
            result.setResult(e.getMessage());
            return result;
        }
    }

    /**
     * Escapes only backslash, double quote and control characters below 0x20, enough to keep the
     * value inside a JSON string literal. Example: a"b\c becomes a\"b\\c.
     */
    private static String escapeJsonString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Codes returned by checkSys: 0 for unconfigured, positive for success, negative for failures.
     * CONFIGUR_SUCCESS and SEND_SUCCESS share the value 1.
     */
    static class ConfigResult {
        public static final int UNCONFIGURED = 0;
        public static final int CONFIGUR_SUCCESS = 1;
        public static final int SERVER_NOT_FOUND = -2;
        public static final int UNKNOWN_DEVICE = -3;
        public static final int UNKNOWN_ERROR = -4;
        public static final int CONFIGURED_NOT_CONNECTED = -5;
        public static final int CONNECTING_ERROR = -6;
        public static final int PASSWD_ERROR = -8;
        public static final int DHCP_Failure = -9;
        public static final int Network_not_found = -10;
        public static final int SERVER_TIMEOUT = -7;
        public static final int TimeOut = -1;
        /**
         * Same value as the literal -11 that sendRouterInfoToDevice puts in its failure results.
         */
        public static final int SEND_INFO2_DEVICE_FAILED = -11;
        public static final int SEND_SUCCESS = 1;
    }
}
