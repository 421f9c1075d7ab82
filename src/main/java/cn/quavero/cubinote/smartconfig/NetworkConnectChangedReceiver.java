/*
 * Turns system WiFi broadcasts into Handler messages. Code 1 means WiFi was disabled, code 3 means
 * it was enabled, and code 4 means the WiFi network connected. wifiIsOpen is per-instance state,
 * so code 4 is sent only after this instance has seen an enabled state. The receiver must be
 * registered for both the WiFi-state and the connectivity-change actions. With the no-argument
 * constructor the flag still updates, but no messages are sent.
 */
package cn.quavero.cubinote.smartconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private Handler mHandler;
    /**
     * Set only by WIFI_STATE_CHANGED broadcasts, and used to gate the connectivity message.
     */
    private boolean wifiIsOpen = false;
    public NetworkConnectChangedReceiver() {

    }

    public NetworkConnectChangedReceiver(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //1、监听wifi网络变化
        if("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
            // A missing extra reads as 0. States other than disabled and enabled (enabling,
            // disabling, unknown) change nothing.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("wifi", "wifiState" + wifiState);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    wifiIsOpen = false;
                    if(mHandler != null){
                        Message mMessage = mHandler.obtainMessage(1);
                        mHandler.sendMessage(mMessage);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    wifiIsOpen = true;
                    if(mHandler != null){
                        Message mMessage = mHandler.obtainMessage(3);
                        mHandler.sendMessage(mMessage);
                    }
                    break;
            }
        }

        //2、监听网络连接变化
        if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            //获取联网状态的NetworkInfo对象
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks at the WiFi network itself rather than the active network, so a connected WiFi
            // counts even while another network is active.
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(info != null){
                //如果当前的网络连接成功并且网络连接可用
                Log.i("wifi", "网络状态改变:" + info.isConnected());
                if(info.isConnected() && wifiIsOpen) {
                    if(mHandler != null){
                        Message mMessage = mHandler.obtainMessage(4);
                        mHandler.sendMessage(mMessage);
                    }
                }
            }
        }
    }
}
