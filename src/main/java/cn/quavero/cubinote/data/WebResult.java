/*
 * Fields have getters only, so their values come from parsing the reply; code stays 0, and
 * openType, userCode and remark keep their defaults when the server leaves them out.
 */
package cn.quavero.cubinote.data;

/**
 * Reply of binding a printer by its QR code (ActivationXG): the code, and when the printer is
 * bound to another account, that account's login type, user code and remark.
 */
public class WebResult extends BaseData {

    int code;
    int openType;
    String userCode;
    String remark;

    public int getCode() {
        return code;
    }

    public int getOpenType() {
        return openType;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getRemark() {
        return remark;
    }
}
