/*
 * Holds a response whose whitelist and device-list fields carry JSON text inside strings. Their
 * getters strip every backslash from that text. getWhiteList and getActivateDeviceList then parse
 * the result with the inherited static jsonStrToObject into the nested WhiteList and
 * ActivateDeviceList types, each of which wraps a ds list of info items.
 */
package cn.quavero.cubinote.data;

import java.util.List;

public class ResponseEmailPrint extends BaseData {
	private String showapi_user_whitelist;
	private String showapi_user_devicelist;
	private int showapi_res_code;
	private String showapi_res_error;
	private String showapi_mappedemail;

	public String getShowapi_user_whitelist() {
		// replaceAll takes a regex. The source literal "\\\\" becomes the regex \\, which matches
		// one literal backslash. Every backslash is removed, so {\"ds\":[]} becomes {"ds":[]}. A
		// null field makes this call throw NullPointerException.
		return showapi_user_whitelist.replaceAll("\\\\","");
	}

	public void setShowapi_user_whitelist(String showapi_user_whitelist) {
		this.showapi_user_whitelist = showapi_user_whitelist;
	}

	public String getShowapi_user_devicelist() {
		// Strips backslashes the same way as the whitelist getter, with the same
		// NullPointerException on a null field.
		return showapi_user_devicelist.replaceAll("\\\\","");
	}

	public void setShowapi_user_devicelist(String showapi_user_devicelist) {
		this.showapi_user_devicelist = showapi_user_devicelist;
	}

	public int getShowapi_res_code() {
		return showapi_res_code;
	}

	public void setShowapi_res_code(int showapi_res_code) {
		this.showapi_res_code = showapi_res_code;
	}

	public String getShowapi_res_error() {
		return showapi_res_error;
	}

	public void setShowapi_res_error(String showapi_res_error) {
		this.showapi_res_error = showapi_res_error;
	}

	public String getShowapi_mappedemail() {
		return showapi_mappedemail;
	}

	public void setShowapi_mappedemail(String showapi_mappedemail) {
		this.showapi_mappedemail = showapi_mappedemail;
	}

	public class WhiteList extends BaseData{
		public List<WhiteListInfo> ds;

		public List<WhiteListInfo> getDs() {
			return ds;
		}

		public void setDs(List<WhiteListInfo> ds) {
			this.ds = ds;
		}
	}
	public class WhiteListInfo extends BaseData{
		public String email;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}
	}
	public class ActivateDeviceList extends BaseData{
		public List<ActivateDeviceInfo> ds;

		public List<ActivateDeviceInfo> getDs() {
			return ds;
		}

		public void setDs(List<ActivateDeviceInfo> ds) {
			this.ds = ds;
		}
	}
	public class ActivateDeviceInfo extends BaseData{
		public String quaveroID;
		public String email;
		public int whitelisttype;

		public String getQuaveroID() {
			return quaveroID;
		}

		public void setQuaveroID(String quaveroID) {
			this.quaveroID = quaveroID;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public int getWhitelisttype() {
			return whitelisttype;
		}

		public void setWhitelisttype(int whitelisttype) {
			this.whitelisttype = whitelisttype;
		}
	}
	/**
	 * The cast assumes jsonStrToObject returns an instance of the class passed to it. Parsing
	 * starts from the whitelist string after its backslashes are stripped.
	 */
	public WhiteList getWhiteList(){
		return (WhiteList) WhiteList.jsonStrToObject(getShowapi_user_whitelist(),WhiteList.class);
	}
	/**
	 * Works like getWhiteList, but on the stripped device-list string and the ActivateDeviceList
	 * type.
	 */
	public ActivateDeviceList getActivateDeviceList(){
		return (ActivateDeviceList) ActivateDeviceList.jsonStrToObject(getShowapi_user_devicelist(),ActivateDeviceList.class);
	}
}
