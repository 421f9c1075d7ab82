/*
 * Filled field by field through setters; getters return the values unchanged, and nothing here
 * checks that ak, deviceID or email are set before the request is built.
 */
package cn.quavero.cubinote.data;

/**
 * The form fields of an email-print request (see ResponseEmailPrint for the reply): the access
 * key, the user, the printer's guid, an email address and the white list type.
 */
public class RequestEmailPrint extends BaseData {

    private String ak;
    private int userId;
    /**
     * Spelled deviceID with a capital ID, so if it is serialized by field name the key is
     * deviceID, not deviceId.
     */
    private String deviceID;
    private String email;
    private int whiteListType;

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getWhiteListType() {
        return whiteListType;
    }

    public void setWhiteListType(int whiteListType) {
        this.whiteListType = whiteListType;
    }
}
