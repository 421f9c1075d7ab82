/*
 * Wraps the platform Wi-Fi and connectivity services in one shared instance, so the setup screens
 * can turn Wi-Fi on, check location services, read the current network and join a chosen network.
 * getInstance must run first: it stores the context and refreshes the static managers and the
 * cached connection info that the other methods read. Connect builds a WifiConfiguration through
 * CreateWifiInfo, disables every saved network, adds the new one and then polls for up to about a
 * minute. ConnectQ instead files a NetworkRequest and reports its progress through the static
 * isNetworkConnected flag. Static helpers save and read the verified-network string and a
 * hand-entered SSID and password in the app's private preferences.
 */
package cn.quavero.cubinote.smartconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.user.LoginActivity;

import java.util.Iterator;
import java.util.List;

public class WifiAdmin {
    // 定义WIfiManager对象
    private static ConnectivityManager connectivityManager;
    /**
     * Reset by every getInstance call, so all methods act through the manager of the most recent
     * context; openWifi returns false while it is null.
     */
    private static WifiManager mWifiManager;
    // 定义WifiInfo对象
    private static WifiInfo mWifiInfo;
    // 扫描出的网络连接列表
    private List<ScanResult> mWifiList;
    // 网络连接列表
    private List<WifiConfiguration> mWifiConfiguration;
    // 定义一个WifiLock
    WifiManager.WifiLock mWifiLock;
    private static final String TAG = null;
    /**
     * Single shared instance; the constructor stores nothing, so all state lives in the static
     * fields that getInstance sets.
     */
    private static WifiAdmin wifiAdmin;
    //0 未连接
    //1 连接中
    //2 已连接
    //-1 失败
    public static int isNetworkConnected = 0;
    /**
     * Last context passed to getInstance; isLocServiceEnable, ConnectQ and the login dialog use
     * it, so they need getInstance to have run first.
     */
    private static Context mContext;

    /**
     * Creates the instance only once, but refreshes the context, managers and connection info on
     * every call, so a later call with another context changes what earlier holders of the
     * instance use.
     */
    public static WifiAdmin getInstance(Context context) {
        if (wifiAdmin == null) {
            wifiAdmin = new WifiAdmin(context);
        }
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null)
            mWifiInfo = mWifiManager.getConnectionInfo();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return wifiAdmin;
    }

    protected WifiAdmin(Context context) {
    }

    /**
     * Returns true once Wi-Fi is on or has been asked to turn on; the result of setWifiEnabled is
     * not checked, so true does not mean the radio is up.
     */
    @SuppressWarnings("deprecation")
    public boolean openWifi() {
        LogUtils.Printjay("open wifi--");
        if (mWifiManager != null) {
            if (mWifiManager.isWifiEnabled())
                return true;
            else {
                mWifiManager.setWifiEnabled(true);
                return true;
            }
        }
        return false;
    }


    @SuppressWarnings("deprecation")
    public static boolean isLocServiceEnable() {

        // Below API 26 location is taken as on; from 26 only the GPS provider is checked, so
        // location that uses the network alone counts as off.
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        } else {
            LocationManager locationManager
                    = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            return gps;
        }

    }

    /**
     * Opens the system location settings; request code 0 is what the calling activity's
     * onActivityResult receives.
     */
    public void openGps(Activity context) {
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivityForResult(i, 0);
    }

    /**
     * Succeeds only when location is on and openWifi returns true. When location is off, openWifi
     * is skipped by the short-circuit, and the method shows a toast and opens the location
     * settings; when only Wi-Fi fails, it returns false silently.
     */
    public boolean canConfig(Activity context) {
        if (isLocServiceEnable() && openWifi()) {
            return true;
        } else {
            if (isLocServiceEnable() == false) {
                Toast.makeText(context, context.getString(R.string.permission_hint_4), Toast.LENGTH_SHORT).show();
                openGps(context);
            }

        }
        return false;
    }

    public WifiManager GetWifiManager() {
        return mWifiManager;
    }

    /**
     * Reads the info cached by getInstance or getCurrentWifi, not a fresh query, and strips the
     * quotes around the name, e.g. "Home" becomes Home; returns an empty string when nothing is
     * cached.
     */
    public String getCurrentConnectSSID() {
        try {
            if (mWifiInfo != null && !StringUtils.isNullOrEmpty(mWifiInfo.getSSID())) {
                return mWifiInfo.getSSID().replace("\"", "");
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * True when the cached SSID contains either device hotspot name, i.e. the phone is joined to
     * the device's own network.
     */
    public boolean isDerectConnecMode() {
        LogUtils.Printjay("current id--" + getCurrentConnectSSID());
        return getCurrentConnectSSID().contains(GlobalInfo.CUBINOTE_PRO_DEVICE_SSID) || getCurrentConnectSSID().contains(GlobalInfo.CUBINOTE_HOME_DEVICE_SSID);


    }

    // 扫描出所有可连接的网络设备
    public void startScan() {
        // Results are read straight after the scan request, so the list holds whatever the system
        // already has and may predate this scan.
        mWifiManager.startScan();
        mWifiList = mWifiManager.getScanResults();
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    // 获得网络列表
    public List<ScanResult> getWifiList() {
        return mWifiList;
    }


    // 得到连接的ID
    public int GetNetworkId() {
        // Returns 0 when nothing is cached; disconnectWifi skips the disable step only for -1.
        return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
    }

    // 判断是否连接网络
    public static boolean IsNetworkAvailable(final Context context, boolean isOffMode, Activity activity) {
        // Returns true only when offline mode is off and an active network is available. In
        // offline mode it always returns false: with no network it shows a toast if isOffMode is
        // set, and with a network it shows a dialog when activity is non-null. isOffMode controls
        // only the toasts.
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // connect network
        NetworkInfo info = conMan.getActiveNetworkInfo();
        if (GlobalInfo.OFFLINE_MODE) {
            if (info == null || !info.isAvailable()) {
                if (isOffMode)
                    Toast.makeText(context, context.getString(R.string.offline_alert), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (activity != null)
                    CustomDailogFactory.showAlertDialog(activity, context.getString(R.string.offline_alert2), new CustomDailogFactory.DialogListener() {

                        @Override
                        public void okBtn() {
                            // The intent is built with the stored mContext but started with the
                            // context passed in.
                            Intent i = new Intent(mContext, LoginActivity.class);
                            context.startActivity(i);
                        }

                        @Override
                        public void cancelBtn() {

                        }
                    });
                return false;
            }
        } else if (info == null || !info.isAvailable()) {
            if (isOffMode)
                Toast.makeText(context, context.getString(R.string.network_not_availabl), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }


    /**
     * Blocks the calling thread while Wi-Fi is enabling and then for up to 60 one-second polls, so
     * a call on the UI thread freezes it. Returns true only once the reported SSID contains the
     * target.
     */
    public boolean Connect(final String SSID, String Password, final WifiCipherType Type) {
        if (!openWifi()) {
            return false;
        }
        // 开启wifi功能需要一段时间，所以要等到wifi不再处于开启中状态才能执行下面的语句
        LogUtils.Printjay("Device Connect " + SSID
                + " mWifiData.getWifiCipherType()=" + Type);
        // Polls every 100 ms with no limit; an interrupt is swallowed and the loop carries on.
        while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.currentThread();
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }
        // CreateWifiInfo also disconnects the current network. It returns null for
        // WIFICIPHER_INVALID or a null Type, which ends the connect with false.
        WifiConfiguration wifiConfig = CreateWifiInfo(SSID, Password, Type);
        if (wifiConfig == null) {
            return false;
        }
        // Looked up after CreateWifiInfo, which may already have removed a saved entry for an open
        // network.
        WifiConfiguration tempConfig = IsExsits(SSID);
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            // With every saved network disabled, the one enabled below is the only one the system
            // can join.
            for (WifiConfiguration existingConfig : existingConfigs) {
                mWifiManager.disableNetwork(existingConfig.networkId);
            }
        }
        mWifiManager.disconnect();
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId);

        }
        // addNetwork returns -1 on failure; enableNetwork then fails and bRet is false.
        int netID = mWifiManager.addNetwork(wifiConfig);
        boolean bRet = mWifiManager.enableNetwork(netID, true);
        mWifiManager.reconnect();
        if (bRet) {
            // 最多等待60秒，直到连接上目标SSID
            int i = 0;
            boolean result = false;
            while (!result) {
                // i counts the polls: the check fails on the 61st pass, so the loop sleeps at most
                // 60 times, about one minute.
                if (i++ < 60) {
                } else {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Uses contains because getSSID returns the name in quotes, e.g. "Dev" contains
                // Dev; a longer name that contains the target also matches.
                if (mWifiManager.getConnectionInfo() != null && mWifiManager.getConnectionInfo().getSSID() != null)
                    result = mWifiManager.getConnectionInfo().getSSID().contains(SSID);


            }
            return result;
        }
        return bRet;

    }

    /**
     * Returns at once; the result arrives later through the callback as isNetworkConnected, which
     * callers must poll: 1 while requested, 2 when available, -1 on loss, block or unavailability.
     * If openWifi fails, the flag is left unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void ConnectQ(String SSID, String Password, final WifiCipherType Type) {
        if (!openWifi()) {

            return;
        }
        // 开启wifi功能需要一段时间，所以要等到wifi不再处于开启中状态才能执行下面的语句
        LogUtils.Printjay("Device Connect " + SSID
                + " mWifiData.getWifiCipherType()=" + Type);
        while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.currentThread();
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }

        WifiNetworkSpecifier wifiNetworkSpecifier =null;
        // Asks for a WPA2 passphrase unless Type says the network is open.
        WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder()
                .setSsid(SSID);
        if (Type != WifiCipherType.WIFICIPHER_NOPASS)
            specifierBuilder.setWpa2Passphrase(Password);
        wifiNetworkSpecifier = specifierBuilder.build();


        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .build();
        ConnectivityManager connectivityManager =(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before requestNetwork, so a poller sees 1 until a callback fires.
        isNetworkConnected = 1;
        connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                isNetworkConnected = 2;
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                // Also fires after a success, so the flag can go from 2 to -1 when the network
                // drops.
                isNetworkConnected = -1;
            }

            @Override
            public void onBlockedStatusChanged(Network network, boolean blocked) {
                super.onBlockedStatusChanged(network, blocked);
                if(blocked)
                    isNetworkConnected = -1;
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                isNetworkConnected = -1;
            }
        });

    }

    /**
     * Rejoins a network already saved on the phone. Returns false without adding anything when no
     * saved entry matches; enabling with true disables the other saved networks.
     */
    public boolean ConnectRouterBySSID(String ssid) {
        WifiConfiguration wifiConfiguration = IsExsits(ssid);
        if (wifiConfiguration != null) {
            boolean bRet = mWifiManager.enableNetwork(wifiConfiguration.networkId, true);
            return bRet;
        }
        return false;
    }

    // 查看以前是否也配置过这个网络
    private WifiConfiguration IsExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            // Case-insensitive match against the quoted form the platform stores, e.g. home
            // matches a saved "HOME".
            if (existingConfig.SSID.toLowerCase().equals("\"" + SSID.toLowerCase() + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    public void disconnectWifi() {
        // Uses the cached id, i.e. the network seen at the last getInstance or getCurrentWifi
        // call, not a fresh query.
        int netId = GetNetworkId();
        if (netId != -1)
            mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    private WifiConfiguration checkWifiConfigurationExist(String SSID) {
        List<WifiConfiguration> wifiConfigures = mWifiManager.getConfiguredNetworks();
        WifiConfiguration config = null;
        if (wifiConfigures == null) {
            return null;
        }
        for (Iterator<WifiConfiguration> iterator = wifiConfigures.iterator(); iterator.hasNext(); ) {
            WifiConfiguration wifiConfiguration = iterator.next();
            // 配置过的SSID
            String configSSID = wifiConfiguration.SSID;
            // Compares SSID with equals against the stored field as is, unlike IsExsits, which
            // adds quotes and ignores case; returns the first match or null.
            if (SSID.equals(configSSID)) {
                config = wifiConfiguration;
                break;
            }
        }
        return config;
    }

    // 创建一个wifi信息
    private WifiConfiguration CreateWifiInfo(String SSID, String Password, WifiCipherType Type) {
        WifiConfiguration config = null;
        // Disconnects first, then reuses a saved entry when one is found. For an open network the
        // saved entry is removed from the system, but the same object is still refilled and
        // returned.
        disconnectWifi();
        config = checkWifiConfigurationExist(SSID);
        if (config == null) {
            config = new WifiConfiguration();
        } else {
            if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
                mWifiManager.removeNetwork(config.networkId);
            }
        }
        // Every bit set is cleared, so a reused entry carries no earlier security settings.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // The platform expects the SSID and keys in double quotes, e.g. Home becomes "Home".
        config.SSID = "\"" + SSID + "\"";
        if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (Type == WifiCipherType.WIFICIPHER_WEP) {
            config.hiddenSSID = true;
            config.status = WifiConfiguration.Status.DISABLED;
            config.priority = 40;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            // The password goes into key slot 0 as a quoted key, and slot 0 is also set as the key
            // used for sending.
            config.wepKeys[0] = "\"" + Password + "\"";
            config.wepTxKeyIndex = 0;
        } else if (Type == WifiCipherType.WIFICIPHER_WPA) {
            // The quoted form marks the key as a passphrase.
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        } else {
            // Reached for WIFICIPHER_INVALID or a null Type; Connect then returns false.
            return null;
        }
        return config;
    }

    /**
     * No branch of CreateWifiInfo handles WIFICIPHER_INVALID, so it returns null for it.
     */
    public static enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * Removes the network connected now, only when its name starts with SSID (the caller passes
     * the device hotspot's name prefix), so the user's router is never removed.
     */
    public void removeWifiBySSID(String SSID) {
        // getCurrentWifi refreshes the shared cache and returns null when there is no info or no
        // SSID.
        WifiInfo wifiInfo = getCurrentWifi();
        // Quotes are stripped before the prefix check, e.g. the prefix Dev matches "Dev_01".
        if (wifiInfo != null && wifiInfo.getSSID().replace("\"", "").startsWith(SSID)) {
            LogUtils.Printjay("remove wifi--" + wifiInfo.getSSID());
            mWifiManager.disconnect();
            mWifiManager.disableNetwork(wifiInfo.getNetworkId());
            mWifiManager.removeNetwork(wifiInfo.getNetworkId());
        }


    }

    public static void savaVerificatedWifi(Context context, String wifiData) {
        // Overwrites the single string stored under verificatedWifiList; commit writes
        // synchronously and its result is ignored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("cn.quavero.cubinote", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("verificatedWifiList", wifiData);
        editor.commit();
    }

    public static String getVerificatedWifi(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cn.quavero.cubinote", context.MODE_PRIVATE);
        // Returns null when nothing was saved; WifiLocalList.jsonStrToWifiList returns null for
        // such input.
        return sharedPreferences.getString("verificatedWifiList", null);
    }

    /**
     * Refreshes the shared cache before returning it, so later getCurrentConnectSSID and
     * GetNetworkId calls see this value. With no manager, the older cached value is checked
     * instead.
     */
    public WifiInfo getCurrentWifi() {
        try {

            if (mWifiManager != null) {
                mWifiInfo = mWifiManager.getConnectionInfo();
            }
            if (mWifiInfo == null || mWifiInfo.getSSID() == null) {
                return null;
            }
            return mWifiInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void saveHandConfig(Context context, String ssid, String password) {
        //权限设置Context.MODE_PRIVATE表示只能被当前程序读写
        SharedPreferences sp = context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
        // Both keys are written in one commit, so a reader sees the pair together.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("configSSID", ssid);
        editor.putString("configPWD", password);
        editor.commit();//提交数据存入到xml文件中
    }

    public static String[] getHandConfig(Context context) {
        // Returns {ssid, password}, each an empty string when unsaved; the array itself is never
        // null.
        String[] info = new String[2];
        SharedPreferences sp = context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
        String ssid = sp.getString("configSSID", "");
        String password = sp.getString("configPWD", "");
        info[0] = ssid;
        info[1] = password;

        return info;
    }

}
