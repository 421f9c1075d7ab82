/*
 * Runs the hotspot Wi-Fi setup of a device on a background thread and reports each stage to
 * mHandler as a MASSAG_WHAT_* code. The full path scans for an access point whose SSID contains
 * GlobalInfo.DEVICE_SSID, joins it with no password and binds process traffic to Wi-Fi. It then
 * sends the router's SSID, password, security and channel to the device, reconnects the phone to
 * the router on success, and finally drops the binding. jumpToStep3 skips the scan and join, and
 * toConnectWifi only reconnects to the router. scanDevice stores deviceWiFiData for connectDevice,
 * ForceWifiOverCellular stores wifiCallback for releaseWifiBinding, and stopThread is polled
 * between waits to abort.
 */
package cn.quavero.cubinote.smartconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.ConfigWifiResult;
import cn.quavero.cubinote.data.WifiData;
import cn.quavero.cubinote.quickprint.util.LogUtils;

import java.util.List;

//通过热点配置wifi的thread
public class ConifgWiFiViaHotspotThread extends Thread {

    private static final String TAG = "ConifgWiFiViaHotspotThread";
    /**
     * Values for Message.what; obj is null except for the data-sending results, which carry a
     * text.
     */
    public static final int MASSAG_WHAT_SCANNING = 1;
    public static final int MASSAG_WHAT_SCAN_FAIL = 2;
    public static final int MASSAG_WHAT_SCAN_SUCCESS = 3;
    public static final int MASSAG_WHAT_CONNECTING = 4;
    public static final int MASSAG_WHAT_CONNECT_FAIL = 5;
    public static final int MASSAG_WHAT_CONNECT_SUCCESS = 6;
    public static final int MASSAG_WHAT_SENDING_DATA = 7;
    public static final int MASSAG_WHAT_SENDING_DATA_FALL = 8;
    public static final int MASSAG_WHAT_SENDING_DATA_SUCCESS = 9;
    public static final int MASSAG_WHAT_DISCOVER_SERVICE = 10;
    public static final int MASSAG_WHAT_SERVICE_FAIL = 11;
    public static final int MASSAG_WHAT_WIFI_SEETING_SUCCESS = 12;
    public static final int MASSAG_WHAT_WIFI_SEETING_FAIL = 13;
    public static final int MASSAG_WHAT_NO_STATE = 14;
    public static final int MASSAG_WHAT_NO_CONFIG_MODE = 15;
    Handler mHandler;
    Context mContext;
    // 从前一页传递下来的
    WifiData routerWiFiData;
    boolean toConnectWifi;
    boolean jumpToStep3 = false;
    // 设备的热点WiFi信息
    WifiData deviceWiFiData = null;
    /**
     * Polled after each scan wait, each connect wait and each send attempt; setting it ends the
     * current stage at its next check.
     */
    boolean stopThread = false;
    // ForceWifiOverCellular注册的网络回调
    private ConnectivityManager.NetworkCallback wifiCallback;

    /**
     * Full-flow constructor; jump true assumes the phone is already on the device hotspot.
     */
    public ConifgWiFiViaHotspotThread(Context c, Handler h, WifiData ww, boolean jump) {
        toConnectWifi = false;
        mContext = c;
        mHandler = h;
        routerWiFiData = ww;
        this.jumpToStep3 = jump;
    }

    /**
     * Used for the router-only path, on which run sends no handler messages.
     */
    public ConifgWiFiViaHotspotThread(Context c, WifiData ww, boolean connectO) {
        mContext = c;
        routerWiFiData = ww;
        toConnectWifi = connectO;
    }

    private void sendMsgToHandler(int what, String o) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = o;
        mHandler.sendMessage(msg);
    }

    @Override
    public void run() {
        if (toConnectWifi) {
            connectRouter(routerWiFiData);
        } else {
            // A failed scan or join reports its failure code and returns before any data is sent
            // or binding released.
            if (!jumpToStep3) {
                if (!scanDevice()) {
                    sendMsgToHandler(MASSAG_WHAT_SCAN_FAIL, null);
                    return;
                } else {
                    sendMsgToHandler(MASSAG_WHAT_SCAN_SUCCESS, null);
                    sendMsgToHandler(MASSAG_WHAT_CONNECTING, null);
                }
                if (!connectDevice()) {
                    sendMsgToHandler(MASSAG_WHAT_CONNECT_FAIL, null);
                    return;
                } else {
                    sendMsgToHandler(MASSAG_WHAT_CONNECT_SUCCESS, null);
                }
            } else {// 直接是成功状态
                // Emits the same success sequence the full path would, so the receiver reaches the
                // same state.
                sendMsgToHandler(MASSAG_WHAT_SCANNING, null);
                sendMsgToHandler(MASSAG_WHAT_SCAN_SUCCESS, null);
                sendMsgToHandler(MASSAG_WHAT_CONNECT_SUCCESS, null);
            }
            sendMsgToHandler(MASSAG_WHAT_SENDING_DATA, null);
            sendRouterInfoToDevice();
            // Runs after sendRouterInfoToDevice, which on success has already started the
            // reconnect to the router, so the binding to Wi-Fi lasts through that reconnect.
            releaseWifiBinding();
        }
    }

    /**
     * 扫描待配置的wifi设备
     */
    private boolean scanDevice() {
        // Up to 5 lookups. Each is followed by a 3-second sleep, even when it found the device, so
        // the stage takes 3 to about 15 seconds.
        sendMsgToHandler(MASSAG_WHAT_SCANNING, null);
        int count = 0;
        while (deviceWiFiData == null && count++ < 5) {
            deviceWiFiData = findDevice();
            try {
                Thread.sleep(3000);
                if (stopThread) {
                    return false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (deviceWiFiData != null) {
                break;
            }
        }
        boolean result = true;
        if (deviceWiFiData == null) {
            result = false;
        }
        return result;
    }

    /**
     * Switches Wi-Fi on, requests a scan and takes the first listed result whose SSID contains
     * DEVICE_SSID. Capabilities and frequency are kept so connectDevice can set the cipher type;
     * returns null if none matches.
     */
    private WifiData findDevice() {
        WifiData result = null;
        WifiAdmin.getInstance(mContext).openWifi();
        WifiAdmin.getInstance(mContext).startScan();
        List<ScanResult> wifiList = WifiAdmin.getInstance(mContext).getWifiList();
        if (wifiList != null) {
            for (ScanResult r : wifiList) {
                if (r.SSID.contains(GlobalInfo.DEVICE_SSID)) {
                    result = new WifiData(r.SSID, "");
                    result.capabilities = r.capabilities;
                    result.frequency = r.frequency;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Below API 29 makes up to 3 Connect calls spaced by 1 second. From API 29 it polls
     * isNetworkConnected up to 60 times a second apart: state 0 issues ConnectQ again, 2 counts as
     * joined, and 3 gives up at once.
     */
    private boolean connectDevice() {
        deviceWiFiData.setWifiCipherType();
        deviceWiFiData.passwd = "";
        int count = 0;
        //Android10 判断尝试连接次数,因为wifi配置陆续即使连接上了,也是需要循环等待状态返回,所以连接次数要足够长
        int max = 3;
        if (Build.VERSION.SDK_INT >= 29) {
            max = 60;
            // Reset so the first pass issues ConnectQ instead of reading a state left from an
            // earlier attempt.
            WifiAdmin.getInstance(mContext).isNetworkConnected = 0;
        }
        boolean result = false;
        boolean stopLoop = false;
        while (!result && count++ < max) {
            if (Build.VERSION.SDK_INT < 29) {
                result = WifiAdmin.getInstance(mContext).Connect(deviceWiFiData.ssid, deviceWiFiData.passwd, deviceWiFiData.getWifiCipherType());
            } else {
                // 发现android10连接有发生错误码3
                if (WifiAdmin.getInstance(mContext).isNetworkConnected == 0)
                    WifiAdmin.getInstance(mContext).ConnectQ(deviceWiFiData.ssid, deviceWiFiData.passwd, deviceWiFiData.getWifiCipherType());
                if (WifiAdmin.getInstance(mContext).isNetworkConnected == 2) {
                    result = true;
                } else {
                    result = false;
                }
                if (WifiAdmin.getInstance(mContext).isNetworkConnected == 3) {
                    result = false;
                    return result;
                }
            }
            try {
                Thread.sleep(1000);
                if (stopThread) {
                    result = false;
                    stopLoop = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                result = false;
                stopLoop = true;
            }
            if (stopLoop) {
                break;
            }
            // A reported join is confirmed with checkWifiState. If that fails, the loop retries;
            // once it passes, traffic is bound to Wi-Fi before returning.
            if (result) {
                result = checkWifiState();
                if (result) {
                    ForceWifiOverCellular();
                    break;
                }
            }
        }

        return result;
    }

    // 将进程绑定到WiFi网络，WiFi不可用时改绑到蜂窝网络
    public void ForceWifiOverCellular() {
        final ConnectivityManager connection_manager;
        NetworkRequest request;
        connection_manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        request = builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        wifiCallback = new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        // bindProcessToNetwork exists from API 23; older releases use the static
                        // setProcessDefaultNetwork.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            connection_manager.bindProcessToNetwork(network);
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        bindAppToCellular(connection_manager);
                    }

                    @Override
                    public void onUnavailable() {
                        bindAppToCellular(connection_manager);
                    }

                };
        connection_manager.registerNetworkCallback(request, wifiCallback);
    }

    /**
     * Does nothing if no callback is registered. Otherwise it unregisters the callback, clears the
     * field and binds to null, which returns the process to default network routing.
     */
    private void releaseWifiBinding() {
        if (wifiCallback == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.unregisterNetworkCallback(wifiCallback);
        wifiCallback = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(null);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    /**
     * Binds to the first network whose type is TYPE_MOBILE and returns true; returns false without
     * changing the binding if there is none.
     */
    private boolean bindAppToCellular(ConnectivityManager connectivityManager) {
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkInfo mobile = connectivityManager.getNetworkInfo(network);
            if (mobile != null && mobile.getType() == ConnectivityManager.TYPE_MOBILE) { // 如果我们要接入的网络是GPRS
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Up to 3 send attempts, stopping early on result code 1. On success the device's reply text
     * is reported and the phone reconnects to the router. Otherwise the last reply text is
     * reported as the failure, and a stop request reports the config_fail string instead.
     */
    private void sendRouterInfoToDevice() {
        String resultData = null;
        int resultCode = 0;
        int count = 0;
        while (resultCode != 1 && count++ < 3) {
            ConfigWifiResult result = WiFiConfig.sendRouterInfoToDevice(routerWiFiData.ssid, routerWiFiData.passwd, routerWiFiData.getSecurityByCapabilities(), 1, routerWiFiData.getChannelFromFrequency(), mContext);
            resultCode = result.getResultCode();
            resultData = result.getResult();
            if (stopThread) {
                sendMsgToHandler(MASSAG_WHAT_SENDING_DATA_FALL, mContext.getString(R.string.config_fail));
                return;
            }
        }

        if (resultCode == 1) {
            sendMsgToHandler(MASSAG_WHAT_SENDING_DATA_SUCCESS, resultData);
            connectRouter(routerWiFiData);
        } else {
            sendMsgToHandler(MASSAG_WHAT_SENDING_DATA_FALL, resultData);
        }
    }

    /**
     * Reports only whether some Wi-Fi network is joined, not which SSID. Below API 23 it reads the
     * TYPE_WIFI NetworkInfo state; from 23 it requires Wi-Fi enabled and a connection networkId
     * other than -1.
     */
    private boolean checkWifiState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < 23) {
            NetworkInfo.State wifi = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState(); // 获取网络连接状态
            if (wifi == NetworkInfo.State.CONNECTED) { // 判断是否正在使用WIFI网络
                return true;
            } else {
                return false;
            }
        } else {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo.getNetworkId() != -1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        }
    }

    /**
     * First asks WifiAdmin to remove the hotspot entry, then tries ConnectRouterBySSID up to 20
     * times, 500 ms apart. After the first accepted attempt it polls checkWifiState up to 20 more
     * times, 500 ms apart (about 10 seconds), and stops either way. Interrupts are ignored
     * throughout.
     */
    boolean connectRouter(WifiData routerWiFiData) {
        boolean isConnectted = false;
        LogUtils.Printjay("连接回路由器--");
        WifiAdmin.getInstance(mContext).removeWifiBySSID(GlobalInfo.DEVICE_SSID);
        int count = 0;
        while (!isConnectted && count++ < 20) {
            isConnectted = WifiAdmin.getInstance(mContext).ConnectRouterBySSID(routerWiFiData.ssid);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isConnectted) {
                isConnectted = checkWifiState();
                int waitCount = 0;
                while (!isConnectted && waitCount++ < 20) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isConnectted = checkWifiState();
                }
                break;
            }
        }
        // run and sendRouterInfoToDevice both ignore this return value.
        if (isConnectted)
            return true;
        else
            return false;
    }

}
