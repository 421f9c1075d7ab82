/*
 * Plain holder filled through its setters after the Wi-Fi settings are sent; the code and message
 * are read back separately, so both setters should be called.
 */
package cn.quavero.cubinote.data;

/**
 * Outcome of sending the router's Wi-Fi settings to a printer: a code (1 success, -11 failure) and
 * a message for the user.
 */
public class ConfigWifiResult {

    private int resultCode;
    private String result;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
