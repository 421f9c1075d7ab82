/*
 * Holds the devices shared by friends together with the friend list. It can be parsed from a JSON
 * reply or saved and restored in the private "cn.quavero.cubinote" preferences, under the user id
 * followed by "FriendsDevices". This key differs from the one Devices uses, so the two lists are
 * stored side by side for the same user.
 */
package cn.quavero.cubinote.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.common.CommonAPI;

import com.google.gson.Gson;

import java.util.ArrayList;

public class FriendsDevices extends BaseData {
	public ArrayList<Device> devices;
	public ArrayList<Friend> users;

	/**
	 * Follows the same pattern as Device.jsonStrToDevice: null input, text that is not JSON, or a
	 * Gson exception (logged with the raw data) all give null.
	 */
	public static FriendsDevices jsonStrToFriendsDevices(String jsonData) {
		FriendsDevices resultDevice = null;
		if (jsonData == null) {
			return resultDevice;
		}
		if (!checkDataIsJson(jsonData)) {
			return resultDevice;
		}
		Gson gson = new Gson();
		try {
			resultDevice = gson.fromJson(jsonData, FriendsDevices.class);
		} catch (Exception e) {
			CommonAPI.PrintLog("解析异常jsonData=" + jsonData);
			e.printStackTrace();
		}
		return resultDevice;

	}

	public void save(Context context) {
		SharedPreferences shared = context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
		// Like Devices.save, this needs a current user and blocks on commit.
		shared.edit().putString(GlobalInfo.getInstance(context).getCurrentUser().getUserId() + "FriendsDevices", this.toJson()).commit();
	}
	
	/**
	 * The context must be non-null because there is no guard for it. With no current user the
	 * result is null; otherwise it is whatever jsonStrToObject returns for the stored text.
	 */
	public static FriendsDevices getFriendsDevicesFromSharedPre(Context context) {
		SharedPreferences shared = context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
		if (GlobalInfo.getInstance(context).getCurrentUser() != null) {
			String jsonStr = shared.getString(GlobalInfo.getInstance(context).getCurrentUser().getUserId() + "FriendsDevices", null);
			CommonAPI.PrintLog("getFriendsDevicesFromSharedPre = " + jsonStr);
			FriendsDevices tmpDevices = (FriendsDevices) jsonStrToObject(jsonStr, FriendsDevices.class);
			return tmpDevices;
		} else {
			return null;
		}

	}
}
