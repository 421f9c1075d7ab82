/*
 * Holds the eleven values of a third-party login's parameter object. They are set once in the
 * constructor and have no getters or setters.
 */
package cn.quavero.cubinote.wxapi;

import cn.quavero.cubinote.data.BaseData;

/**
 * The "parameter" object of a third-party login request (LoginData), sent to OpenLogin as it is;
 * the field names are its JSON keys. Both callers put the provider's user id in nickName and the
 * display name in openid.
 */
public class Parameter extends BaseData {

    String nickName;
    int type;
    String openid;
    String pswd;
    String phoneNum;
    String version;
    String serverIp;
    String imgUrl;
    String mobile;
    String mobile_type;
    String os;

    /**
     * The arguments follow the field order. Ten of them are Strings, so swapping two still
     * compiles and sends a value under the wrong key.
     */
    public Parameter(String nickName, int type, String openid, String pswd, String phoneNum,
                     String version, String serverIp, String imgUrl, String mobile,
                     String mobile_type, String os) {
        this.nickName = nickName;
        this.type = type;
        this.openid = openid;
        this.pswd = pswd;
        this.phoneNum = phoneNum;
        this.version = version;
        this.serverIp = serverIp;
        this.imgUrl = imgUrl;
        this.mobile = mobile;
        this.mobile_type = mobile_type;
        this.os = os;
    }
}
