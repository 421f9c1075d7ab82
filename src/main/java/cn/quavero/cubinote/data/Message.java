/*
 * Models one message record that arrives as JSON, is parsed by Gson in jsonStrToMessage, and is
 * stored or updated through DBManager. The nested Type, State and AddState classes name int
 * constants that line up with the type, state and isAdded fields. saveToDB stores the message
 * under GlobalInfo's current user. updateState writes a new state by local id and copies it into
 * the object only when the database reports success. getDateTimeForShow turns the stored server
 * time string into relative-time text through CommonAPI.
 */
package cn.quavero.cubinote.data;

import android.content.Context;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.db.DBManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
	int id;// 本地数据库id
	int msgID;// 服务器消息id
	int type;
	/**
	 * Starts at 0, the same value as State.UNREAD. Gson builds Message through its no-arg
	 * constructor, so a JSON message without a state field also reads as unread.
	 */
	int state = 0;
	String dateTime; // 服务器的发送时间
	int isAdded;

	public class Type {
		public final static int ADD_FRIEND = 1;
		public final static int VERIFY_RESULT = 2;
		public final static int SEND_SCRIP = 3;
		public final static int REPORT_DEVICE_STATE = 4;// 上报设备状态
		public final static int IMPORTANT_SCRIP = 5;
	}

	public class State {
		public final static int READED = 1;
		public final static int UNREAD = 0;
	}

	public class AddState {
		public final static int ADDED = 1;
		public final static int NOT_ADD = 0;
	}

	String userName;// 用户名称
	String deviceName;//设备名称
	String userPic;// 用户头像
	String noticeMsg;// 系统消息
	String msgContent;// 校验结果，消息内容
	int userID;// 消息关联用户Id
	int toUserID;// 发送给哪个用户
	String deviceId;//设备id

	/**
	 * Only text that org.json can parse as a JSON object passes. A JSON array or a bare value
	 * makes the JSONObject constructor throw JSONException, and the method returns false.
	 */
	public static boolean checkDataIsJson(String jsonData) {
		try {
			new JSONObject(jsonData);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Returns null in three cases: null input, text that is not a JSON object, or a Gson exception
	 * while mapping. In the last case the raw input is logged before returning null.
	 */
	public static Message jsonStrToMessage(String jsonData) {
		if (jsonData == null) {
			return null;
		}
		if (!checkDataIsJson(jsonData)) {
			return null;
		}

		Gson gson = new Gson();
		Message as = null;
		try {
			as = gson.fromJson(jsonData, Message.class);
		} catch (Exception e) {
			CommonAPI.PrintLog("解析异常jsonData=" + jsonData);
			e.printStackTrace();
		}
		return as;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Parses dateTime with the pattern yyyy-MM-dd HH:mm:ss and passes it, with the current time,
	 * to twoDateDistance. On a ParseException it passes null as the source date instead of
	 * throwing.
	 */
	public String getDateTimeForShow(Context context) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date sorceDate = null;
		try {
			sorceDate = sdf1.parse(dateTime);
		} catch (ParseException e) {
			sorceDate = null;
			e.printStackTrace();
		}
		Date date = new Date();
		return CommonAPI.getInstance().twoDateDistance(sorceDate, date, context);
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	/**
	 * Uses a default Gson instance, the reverse of jsonStrToMessage; by Gson's default, null
	 * fields are left out of the output.
	 */
	public String toJson() {
		return new GsonBuilder().create().toJson(this);
	}

	/**
	 * Returns false without writing when GlobalInfo has no current user. Otherwise it succeeds
	 * only when saveMessage returns a value above 0.
	 */
	public boolean saveToDB(Context cxt) {
		if (GlobalInfo.getInstance(cxt).getCurrentUser() == null)
			return false;

		long rs = DBManager.getInstance(cxt).saveMessage(this, GlobalInfo.getInstance(cxt).getCurrentUser().getUserId());
		if (rs > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Updates by the local database id, not msgID. The in-memory state changes only when the
	 * update returns a value above 0, so a failed write leaves the object as it was.
	 */
	public boolean updateState(Context cxt, int state) {
		long rs = 0;
		rs = DBManager.getInstance(cxt).updateMessageState(getId(), state);
		CommonAPI.PrintLog("this.getId()=" + this.getId() + "updateMessageState result=" + rs);
		if (rs > 0) {
			this.state = state;
			return true;
		} else {
			return false;
		}
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getNoticeMsg() {
		return noticeMsg;
	}

	public void setNoticeMsg(String noticeMsg) {
		this.noticeMsg = noticeMsg;
	}

	public int getToUserID() {
		return toUserID;
	}

	public void setToUserID(int toUserID) {
		this.toUserID = toUserID;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public int getIsAdded() {
		return isAdded;
	}
	public void setIsAdded(int isAdded) {
		this.isAdded = isAdded;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
}
