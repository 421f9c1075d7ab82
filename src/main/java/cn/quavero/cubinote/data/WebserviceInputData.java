/*
 * Request body sent to the web service: a type, a date string and a parameter that holds JSON
 * text. The nested InputParameter and Parameter classes collect the fields the many request kinds
 * can carry. toJsonForPrintScrip builds the outgoing JSON by hand, inserting parameter without
 * quotes, so the caller serializes a parameter object first and stores its JSON string here.
 */
package cn.quavero.cubinote.data;

public class WebserviceInputData extends BaseData {

    int type;
    String parameter;
    String sysDate;

    /**
     * Transient, so both Java serialization and Gson's default settings leave it out.
     */
    transient String jsonData;


    public WebserviceInputData(String parameter, String sysDate) {
        this.parameter = parameter;
        this.sysDate = sysDate;
    }

    public WebserviceInputData() {
    }

    /**
     * Hand-builds the body without escaping anything, so sysDate must contain no quotes or
     * backslashes. Parameter must be valid JSON text or the literal null. For example, sysDate
     * "X", parameter {"a":1} and type 0 give {"sysDate":"X","parameter":{"a":1},"type":0}. A null
     * sysDate is written as the quoted string "null".
     */
    public String toJsonForPrintScrip() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"sysDate\":\"").append(sysDate).append('\"');
        sb.append(",\"parameter\":").append(parameter);
        sb.append(",\"type\":").append(type);
        sb.append('}');
        return sb.toString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getSysDate() {
        return sysDate;
    }

    public void setSysDate(String sysDate) {
        this.sysDate = sysDate;
    }

    /**
     * A non-static inner class, so constructing it needs an enclosing WebserviceInputData
     * instance. The id-like fields that differ only in letter case, such as UserID, userID, userId
     * and userid, are separate fields and would serialize as separate keys.
     */
    public class InputParameter extends BaseData {

        public String msName;
        public String cDescribe;
        public String remark;
        public String content;
        public String userCode;
        public String smartguid;
        public String datatype;
        public int msID;
        public String mobile;
        public String oldePassWord;
        public String newPassWord;
        public String btpincode;
        public int btstate;
        public String guid;
        public int UserID;
        public int userID;
        public int intUserID;
        public int ggNumber;
        public int userId;
        public String DeviceGuid;
        public String deviceGuid;
        public int buz;
        public String systemVersion;
        public String versionName;
        public String phoneVersion;
        public int led;
        public int speed;
        public int isAll;
        public String guguNumber;
        public String property;
        public String accessToken;
        public String openid;
        public String phones;
        public String printTableIDs;
        public String propertyValue;
        public int friendUserId;
        public int ggqShareId;
        public int thirdPartType;
        public String thirdPartId;
        public String thirdPartName;
        public String subscriptionType;
        public int sendEmailType;
        public int templateID;
        public String templateName;
        public int deviceLabelType;

        public String softwareVersion;
        public int userid;
        public String version;

        public int type;
        public int pageIndex;
        public int pageSize;
        public String occupations;
        public int page;

        public int msType;

        public String email;



        public int shareUserId;
        public int msId;
        public int msImgId;
        public int templateId;


        /**
         * Starts as an empty string rather than null, so the key is still present when serialized
         * with no search text.
         */
        public String keyWord = "";       //搜索框输入的关键字

        public String feedbackContent;
        public String ip;
        public String strGuid;
        public String strUserPwd;

        public String appType;
        public String strNewSmartCoreName;
        public int stopType;
        public int sourceType;
        
        public String pwd;


        public String strPicName;
        public String strPackageName;
        public String strphoto;

        public String strsmartGuid;
        public String strPassword;
        public String strAttach;
        public String strMobileCheckCode;
        public String strVerifyCode;
        public String strMobileNumber ;
        public String strUserCode;
        public String strUserName;

        public String deviceId;
        public String toUserDevice;
        public int toUserId;

        /**
         * Same hand-built pattern as the outer method: datatype is quoted without escaping, and
         * content is inserted raw, so it must already be JSON text.
         */
        public String toJsonForPrintScrip() {
            StringBuilder sb = new StringBuilder("{");
            sb.append("\"datatype\":\"").append(datatype).append('\"');
            sb.append(",\"content\":").append(content);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Fields for the scrip, sender, recipient and accusation data that a request's parameter can
     * carry; like InputParameter, it needs an enclosing instance.
     */
    public class Parameter extends BaseData {

        public int fromUserId;
        public int toUserId;
        public int userId;
        public int slipId;
        public String smartGuid;
        public String pic;
        public String scripData;
        public String sendContent;
        public String fromUserName;
        public String toUserName;
        public String userName;
        public String accusationContent;
        public String accusationType;          //举报类型
        public int accusationTypeId;
    }
}
