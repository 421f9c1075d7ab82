/*
 * Gathers string constants naming server operations and request types; the class holds no state or
 * logic.
 */
package cn.quavero.cubinote.webservice;

public class HttpDataType {

    public final static String datatype = "datatype";
    public final static String scanWebQRCode = "scanWebQRCode";
    public final static String authWebLogin = "authWebLogin";
    public final static String sendPaper = "sendpaper";
    public final static String setDeviceLabel = "setLabelDevice";
    public final static String resetDevice = "resetDevice";
    public final static String bindThirdPart = "bindThirdPart";
    /**
     * Several values are all lowercase where the field is camel-case, as here and for sendPaper,
     * setBTPINCode, setBTState and setBuzLed, so exact case matters when comparing.
     */
    public final static String updateType = "cubinotesoftup";
    public final static String tellDeviceUpdateSW = "upgradeDeviceSW";
    public final static String getUserNoReadFeedBackMsg = "getUserNoReadFeedBackMsg";
    public final static String setBTPINCode = "setbtpincode";
    public final static String setBTState = "setbtstate";
    public final static String setBuzLed = "setbuzled";
    /**
     * Field names and values often differ, as here and for getPrintStatus and uploadFireBaseToken,
     * so match on the string value, not the field name, when tracing a request.
     */
    public final static String getLabelHeight = "getDeviceLabelLength";
    public final static String getPrintStatus = "getPaperStatus";
    public final static String uploadFireBaseToken = "modifyUserFcmToken";

    public static final String requestTypeCheck = "checkEmail";
    public static final String requestTypeSendEmail = "sendEmail";
}
