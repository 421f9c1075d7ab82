/*
 * One row of the email-print screen. Type, name and guid are fixed at construction, while
 * activeStatus and bindEmail have setters so the row can change in place after an address is
 * mapped or removed.
 */
package cn.quavero.cubinote.data;

/**
 * One of the user's printers on the email-print screen: its type, name and guid, whether an email
 * address is mapped to it (activeStatus 1) or not (2), and that address.
 */
public class LocalActiveDevice {

    private int deviceType;
    private String deviceName;
    /**
     * Only 1 and 2 are described; nothing here rejects other values.
     */
    private int activeStatus;
    private String deviceId;
    private String bindEmail;

    public LocalActiveDevice(int deviceType, String deviceName, int activeStatus, String deviceId,
                             String bindEmail) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.activeStatus = activeStatus;
        this.deviceId = deviceId;
        this.bindEmail = bindEmail;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    /**
     * setActiveStatus and setBindEmail are independent of each other; keeping status 1 with an
     * address and 2 without one is up to the caller.
     */
    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }
}
