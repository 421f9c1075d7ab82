/*
 * Holds one printer's record as plain fields that Gson fills from JSON through jsonStrToDevice,
 * with nested classes giving the int codes those fields use. The display helpers turn the stored
 * values into UI text: the firmware version is kept in tenths, and it is compared against the
 * server version that DevicesManage holds. Online status and the device name also become labels.
 * isBlueDevice and getDeviceSSID derive the connection details from the stored address and guid.
 */
package cn.quavero.cubinote.data;

import android.content.Context;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 * 
 */
public class Device extends BaseData {
	/**
	 * Depth presets for the two model families: Home uses 15/17/20 and Pro uses 1/2/3 for low,
	 * medium and high, so a value is only meaningful together with the device type.
	 */
	public static int	 HOME_Depth_MEDIUM = 17;
	public static int	 HOME_Depth_LOW = 15;
	public static int	 HOME_Depth_HIGH = 20;
	
	public static int	 PRO_Depth_MEDIUM = 2;
	public static int	 PRO_Depth_LOW = 1;
	public static int	 PRO_Depth_HIGH = 3;
	
	
	
	/**
	 * Pro models use codes in the 300s and Home models in the 600s; the type field defaults to 301
	 * (CUBINOTE_PRO).
	 */
	public class DeviceType {
		public static final int CUBINOTE_PRO = 301;
		public static final int CUBINOTE_PRO_EU = 302;
		public static final int CUBINOTE_PRO_JA = 304;
		


		public static final int CUBINOTE_HOME = 601;
		public static final int CUBINOTE_HOME_EU = 602;
		public static final int CUBINOTE_HOME_UK = 603;
	}
	
	public class LabelMode{
		public static final int ON = 1;
		public static final int OFF = 0;
	}
	
	/**
	 * A single code covers both the heat flag and the paper flag: 0 means both problems, 1 and 2
	 * mean one problem each, and 3 means neither.
	 */
	public class State {
		public static final int OVERHEATING_AND_OUT_OF_PAPER = 0;
		public static final int OVERHEATING = 1;
		public static final int OUT_OF_PAPER = 2;
		public static final int NORMAL = 3;
	}

	public class LedState {
		public static final int ON = 1;
		public static final int OFF = 0;
	}

	public class BuzzerState {
		public static final int ON = 1;
		public static final int OFF = 0;
	}

	public class DeviceLabel {
		public static final int ON = 1;
		public static final int OFF = 0;
	}

	/**
	 * The polarity here is the reverse of LedState and BuzzerState: ON is 0 and OFF is 1. btstate
	 * must be compared only against these constants.
	 */
	public class BLEState {
		public static final int ON = 0;
		public static final int OFF = 1;
		
	}

	public class OnlineState {
		public static final int ONLINE = 1;
		public static final int OFFLINE = 0;
	}


	 /**
	  * The fields have no annotations, so Gson matches JSON keys to these exact field names.
	  * Renaming a field changes the key that is expected when parsing and written when saving.
	  */
	 int id;

	 String mac;
	
	 String ip;
	 String bluetooth;
	 int version;

	 String bssid;
	
	 String name;
	
	 String guid;
	
	 int state; //参考类State
	
	 int isOnline; //参考类OnlineState

	 /**
	  * Gson builds the object through the implicit no-arg constructor, so initializers like this
	  * one hold whenever the JSON omits the key: type becomes 301, speed becomes 2, btstate
	  * becomes OFF (1) and btpincode becomes "".
	  */
	 int type = 301; // 参考类DeviceType
	
	 int userID;
	
	 /**
	  * Because the field is transient, Gson neither writes nor reads it. A device that passes
	  * through jsonStrToDevice always comes back unchecked.
	  */
	 transient boolean isChecked = false;
  
	 int speed = 2;
	
	 int led;//led 灯，0 关 灯 ；1 开灯
	
	 int buz;//蜂鸣器，0 关无声 ；1 蜂鸣
	
	 int btstate =BLEState.OFF;//蓝牙状态 0 开；1关
	
	 String btpincode = "";//蓝牙匹配码

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public int getVersion() {
		return version;
	}
	
	public String getBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}

	/**
	 * version is stored in tenths, so 12 is shown as 1.2.
	 */
	public float getVersionForShow() {
		return version / (float) 10;
	}
	
	/**
	 * The server version is shown only when it is strictly greater than the local one. For
	 * example, server 13 and local 12 give "(" + label + "1.3)". A null server record, or an equal
	 * or lower version, gives the latest-version label.
	 */
	public String getNewFlag(Context activity) {
		DeviceVersion  deviceVersionOnServer = DevicesManage.getInstance().getDeviceVersionOnServer();
		if(deviceVersionOnServer!=null&&deviceVersionOnServer.getVersion()>version){
			return "("+activity.getString(R.string.new_version_on_server)+deviceVersionOnServer.getVersion()/(float) 10+")";
		}
		return activity.getString(R.string.latest_version); 
	}
	
   /**
    * Uses the same condition as getNewFlag, so the two must be changed together to stay
    * consistent.
    */
   public	boolean hasNewVersion(){
		DeviceVersion  deviceVersionOnServer = DevicesManage.getInstance().getDeviceVersionOnServer();
		if(deviceVersionOnServer!=null&&deviceVersionOnServer.getVersion()>version){
			return true;
		}
		return false;
	}
	public void setVersion(int version) {
		this.version = version;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getName() {
		
		return name;
	}
	
	public String getNameForShow() {
		// Only null falls back to "Cubinote"; an empty name is returned as it is.
		if(name == null){
			return "Cubinote";
		}
		return name;
	}

	public String getOnlineState(Context ctx) {
		// Only 1 counts as online; any other value shows the offline label.
		return isOnline==1?ctx.getString(R.string.online):ctx.getString(R.string.offline);
	}

	
	public void setName(String name) {
		this.name = name;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getLed() {
		return led;
	}

	public void setLed(int led) {
		this.led = led;
	}

	public int getBuz() {
		return buz;
	}

	public void setBuz(int buz) {
		this.buz = buz;
	}

	public int getBtstate() {
		return btstate;
	}

	public void setBtstate(int btstate) {
		this.btstate = btstate;
	}

	public String getBtpincode() {
		return btpincode;
	}

	public void setBtpincode(String btpincode) {
		this.btpincode = btpincode;
	}

	@Override
	public String toString() {
		// Leaves out bluetooth, speed and isChecked, so log output does not show those values.
		return "Device [id=" + id + ", mac=" + mac + ", ip=" + ip + ", version=" + version + ", bssid=" + bssid + ", name=" + name + ", guid=" + guid + ", state=" + state + ", isOnline=" + isOnline + ", type=" + type + ", userID=" + userID + ", led=" + led + ", buz=" + buz + ", btstate=" + btstate + ", btpincode=" + btpincode + "]";
	}

	/**
	 * Only checks that the text parses as a JSON object with org.json; the text of a JSON array
	 * returns false.
	 */
	public static boolean checkDataIsJson(String jsonData){
		try {
			new JSONObject(jsonData);
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null for null input, for text that is not a JSON object, and when Gson throws. In
	 * the last case the raw JSON is logged first, so every caller has to handle null.
	 */
	public static Device jsonStrToDevice(String jsonData) {
		Device resultDevice = null;
		if (jsonData == null) {
			return resultDevice;
		}
		if(!checkDataIsJson(jsonData)){
			return resultDevice;
		}
		Gson gson = new Gson();
		try {
			resultDevice = gson.fromJson(jsonData, Device.class);
		} catch (Exception e) {
			CommonAPI.PrintLog("解析异常jsonData=" + jsonData);
			e.printStackTrace();
		}
		return resultDevice;
	}
	
	/* 当前设备是否为蓝牙设备：有蓝牙地址且无guid */
	public boolean  isBlueDevice(){
		// Both conditions are required: a device that has a guid counts as a network device even
		// when it also has a Bluetooth address.
		if(!StringUtils.isNullOrEmpty(getBluetooth())&&StringUtils.isNullOrEmpty(getGuid())){
			return true;
		}
		return false;
	}
	
	public String getDeviceSSID(){
		String mac = getMac();
		if(StringUtils.isNullOrEmpty(mac)){
			return null;
		}
		// Keeps everything from the ninth character on, uppercased. For example, mac
		// "a1b2c3d4e5f6" gives DEVICE_SSID + "E5F6". A mac shorter than 8 characters makes
		// substring throw StringIndexOutOfBoundsException.
		String substring = mac.substring(8).toUpperCase();
		return  GlobalInfo.DEVICE_SSID+substring;
	}
}
