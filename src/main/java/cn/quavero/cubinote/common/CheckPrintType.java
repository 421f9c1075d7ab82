/*
 * Decides whether a message can be printed locally: it succeeds when the message is addressed to
 * the current user and the Bluetooth check passes, or when the connected Wi-Fi SSID contains
 * "Cubinote-".
 */
package cn.quavero.cubinote.common;

import android.content.Context;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

public class CheckPrintType {

    public static int getPrintStatus(CommandData message, final Device device, final Context context) {

        if (message.toUserId.equals(String.valueOf(GlobalInfo.getInstance().getCurrentUser().userId))
                && EditingScrip.getInstance(context).bleCheck(device))
            // 存在有蓝牙设备或蓝牙打印
            return GlobalInfo.printSuccess;

        // 已连接设备热点，连接此WiFi打印
        if (WifiAdmin.getInstance(context).getCurrentConnectSSID().contains("Cubinote-"))
            return GlobalInfo.printSuccess;

        // Every other case reports a server print failure to the caller.
        return GlobalInfo.serverPrintFailure;
    }
}
