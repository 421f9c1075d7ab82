/*
 * Carries one key-print binding: the device guid and name plus an ms id. Its remaining fields have
 * no setters and can only be filled by deserialization through BaseData.
 */
package cn.quavero.cubinote.data;

public class KeyPrintData extends BaseData {
	private int userID;
	private String smartGuid;
	private String deviceName;
	private int msID;
	private String createTime;
	private String msName;
	private String msLogo;

	/**
	 * userID, createTime, msName and msLogo keep their defaults (0 or null) when this constructor
	 * is used.
	 */
	public KeyPrintData( String smartGuid, String deviceName, int msID) {
		super();
	
		this.smartGuid = smartGuid;
		this.deviceName = deviceName;
		this.msID = msID;
		
	}

	public KeyPrintData() {
		super();
	}
	
	public int getUserID() {
		return userID;
	}



	public String getSmartGuid() {
		return smartGuid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getMsID() {
		return msID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMsName() {
		return msName;
	}

	public String getMsLogo() {
		return msLogo;
	}

	public void setMsID(int msID) {
		this.msID = msID;
	}

}
