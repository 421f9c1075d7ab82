/*
 * Wraps the current user's device list and stores it as JSON in the private "cn.quavero.cubinote"
 * preferences, under the user id followed by "UserDevices". save writes the list with toJson.
 * getUserDevicesFromSharedPre reads it back through jsonStrToObject. Because the key depends on
 * the user, both calls require a logged-in current user.
 */
package cn.quavero.cubinote.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.common.CommonAPI;

import java.util.ArrayList;

public class Devices extends BaseData {

	public ArrayList<Device> devices;

	public void save(Context context) {
		SharedPreferences shared = context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the calling thread until the preferences file is
		// written. getCurrentUser must not be null here.
		shared.edit().putString(GlobalInfo.getInstance(context).getCurrentUser().getUserId() + "UserDevices", this.toJson()).commit();
	}

	/**
	 * Returns null when the context is null or there is no current user. Otherwise it returns
	 * whatever jsonStrToObject yields for the stored text, which is passed as null when the key is
	 * absent.
	 */
	public static Devices getUserDevicesFromSharedPre(final Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences shared = context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
		if (GlobalInfo.getInstance(context).getCurrentUser() != null) {
			String jsonStr = shared.getString(GlobalInfo.getInstance(context).getCurrentUser().getUserId() + "UserDevices", null);
			CommonAPI.PrintLog("getUserDevicesFromSharedPre = " + jsonStr);
			Devices tmpDevices = (Devices) jsonStrToObject(jsonStr, Devices.class);
			if (tmpDevices == null) {
				return null;
			} else {
				return tmpDevices;
			}
		} else {
			return null;
		}

	}

}
