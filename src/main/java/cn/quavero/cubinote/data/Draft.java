/*
 * Plain holder for a saved draft message: the sender and recipient ids and name, a thumbnail path
 * and height, a timestamp string, plain text, and a script payload kept as a JSON string.
 * getCommandData is the only member with logic; it re-parses that payload on every call instead of
 * keeping a parsed copy. draftType defaults to 0 when nothing sets it.
 */
package cn.quavero.cubinote.data;

public class Draft {

	/**
	 * keyId is a long that is kept separately from the int draftId, and each has its own accessor
	 * pair.
	 */
	long keyId;
	int draftId;
	int draftType = 0;
	String scripContent;
	String guid;
	String dateTime;
	String textContent;
	int toUserId;
	int fromUserId;
	String toUserName;
	String thumbPath;
	int thumbHeight;

	
	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public int getDraftType() {
		return draftType;
	}

	public void setDraftType(int draftType) {
		this.draftType = draftType;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * The payload is parsed anew on each call, so a later setScripContent is reflected
	 * immediately. What comes back for null or malformed content depends on
	 * CommandData.jsonStrToCommandData.
	 */
	public CommandData getCommandData() {
		return CommandData.jsonStrToCommandData(scripContent);
	}

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getScripContent() {
		return scripContent;
	}

	public void setScripContent(String scripContent) {
		this.scripContent = scripContent;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getDraftId() {
		return draftId;
	}

	public void setDraftId(int draftId) {
		this.draftId = draftId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public void setKeyId(long keyId) {
		this.keyId = keyId;
	}

	public long getKeyId() {
		return keyId;
	}

	
}
