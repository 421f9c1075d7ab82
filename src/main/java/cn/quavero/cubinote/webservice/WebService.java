/*
 * Wraps a remote SOAP service behind one Java method per server operation, covering login and
 * registration, device binding, friends, subscriptions, templates, feedback and profile data. Most
 * methods follow the same steps. They fill a fresh WebserviceInputData.InputParameter and
 * serialise it with toJson. They encrypt that text with MsgDES.toEncryptAsDoNet and send it as the
 * single "msg" property through callWebService. They then decode the reply with
 * MsgDES.toDecryptDoNet into a DecryptionData. callWebService is the one place that reaches the
 * network; it attaches the authentication header and turns any failure in the exchange into null.
 * Integer methods return the server code, a local default when nothing was decoded, or -13 when an
 * exception escapes, while string methods return decoded JSON, the raw reply, null or "-13".
 */
package cn.quavero.cubinote.webservice;

import android.content.Context;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.SystemTool;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.notebook.FontType;
import cn.quavero.cubinote.quickprint.util.LogUtils;

import org.json.JSONObject;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.repackage.ksoap2.SoapEnvelope;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;

/**
 * Every public method ends in a blocking HTTP call through HttpTransportSE, so on Android callers
 * have to invoke them off the main thread. Each method builds its own SoapObject and
 * InputParameter, so no request data is carried from one call to the next.
 */
public class WebService {
    /**
     * The XML namespace for every operation element and for the header elements. callWebService
     * also forms the SOAPAction by appending the operation name to it, so changing this prefix
     * changes both the body namespace and the action of every request.
     */
    String namespace = GlobalInfo.URL_HEAD2+"tempuri.org/";

    /**
     * Full endpoint address, fixed when the instance is built, so later changes to the server
     * settings in GlobalInfo are not seen by an existing instance.
     */
    String mWebServiceUrl;
    /**
     * Serves only as the outer instance required to create the inner class InputParameter with
     * inputData.new; its own fields are never filled by this class.
     */
    private WebserviceInputData inputData ;
    /**
     * The same -13 code in string and int form. String-returning methods hand back the first and
     * int-returning methods the second from their catch blocks, so callers can compare against one
     * constant whichever type they receive.
     */
    public static final String ERROR_NET_EXCEPTION_STR = "-13";
    public static final int ERROR_NET_EXCEPTION = -13;
    private static final String TAG = "WebService";

    /**
     * Joins the head and the server IP of GlobalInfo entry 1 with no separator, then appends the
     * fixed path /wse/wsesmart.asmx, so whatever getHttpHead(1) returns has to end exactly where
     * the IP text should begin.
     */
    public WebService() {
        this.mWebServiceUrl = GlobalInfo.getInstance().getHttpHead(1) + GlobalInfo.getInstance().getServerIp(1)+"/wse/wsesmart.asmx" ;
        inputData = new WebserviceInputData() ;
    }
    /**
     * Sends one operation and returns the text form of the response value, or null when anything
     * in the exchange throws. methodName has to match the name the caller gave its SoapObject: the
     * SoapObject name becomes the body element, while methodName becomes the SOAPAction.
     */
    private String callWebService(String methodName, SoapObject soapObject){
        // This log call sits outside the try, so it is the only step here whose exception would
        // reach the caller instead of becoming null.
        LogUtils.Printjay("CallWebService url= "+mWebServiceUrl);
        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            // SOAP 头中的认证信息
            Element[] header = new Element[1];
            // The Mysoapheader element wraps the UserID and PassWord children, all in the service
            // namespace. A new header is built on each call, and ksoap2 writes the elements in
            // headerOut into the SOAP Header ahead of the body.
            header[0] = new Element().createElement(namespace, "Mysoapheader");
            Element username = new Element().createElement(namespace, "UserID");
            username.addChild(Node.TEXT,"YOUR_SOAP_USER_ID");
            header[0].addChild(Node.ELEMENT, username);
            Element password = new Element().createElement(namespace,"PassWord");
            password.addChild(Node.TEXT,"YOUR_SOAP_PASSWORD");
            header[0].addChild(Node.ELEMENT,password);
            envelope.headerOut = header;

            // dotNet makes ksoap2 write properties such as msg in the operation's namespace, the
            // form .asmx services use to bind method parameters. It must be set before the output
            // object is serialised by transport.call.
            envelope.dotNet = true ;
            envelope.setOutputSoapObject(soapObject);
            HttpTransportSE transport = new HttpTransportSE(mWebServiceUrl);
            // The SOAPAction is the namespace followed directly by the method name; namespace
            // already ends in a slash, so for "Login" the action is that namespace string with
            // Login appended.
            transport.call(namespace + methodName, envelope);
            // getResponse returns the body's result value, and toString gives its text, which the
            // callers pass on to MsgDES.toDecryptDoNet. A SOAP fault raised here, or a null
            // response that makes toString throw, ends in the catch below and becomes null.
            return envelope.getResponse().toString() ;
        } catch (Exception e) {
            e.printStackTrace();
            return null ;
        }
    }

    /**
     * Calls HelloWorld with no parameters and returns the reply undecoded, without passing it
     * through MsgDES. The result is null when the exchange failed, or "-13" if building the
     * request throws, and the value is logged in every case.
     */
    public String testHelloWold() {
        String strResult;
        try {
            SoapObject soapObject = new SoapObject(namespace, "HelloWorld");
            strResult = callWebService("HelloWorld", soapObject);
        } catch (Exception e) {
            strResult = ERROR_NET_EXCEPTION_STR;
            e.printStackTrace();
        }
        CommonAPI.PrintLog("testHelloWold ="+strResult);
        return strResult;
    }

    /*
	 * 登录 return 登录结果
	 */
    public String login(final String userCode, final String strUserPwd, Context context, int type) {
        // On success the result depends on the decoded code. Code 0 returns the decoded result
        // string, and any other code returns the decoded user as JSON. Otherwise the method
        // returns the raw reply when decoding gives null, null when the call failed, and "-13"
        // when any step throws, including a null context or a missing user object.
        String json;
        try {
            SoapObject soapObject = new SoapObject(namespace, "Login");
            // A new InputParameter per call, so fields set for one request are not sent with the
            // next; only the fields assigned below are filled in.
            WebserviceInputData.InputParameter inputParameter = inputData.new InputParameter() ;
            inputParameter.userCode = userCode ;
            inputParameter.strUserPwd = strUserPwd ;
            inputParameter.type = type ;
            // The request repeats the same server IP, from GlobalInfo entry 1, that was used to
            // build the endpoint.
            inputParameter.ip = GlobalInfo.getInstance().getServerIp(1);
            // The version code is read through the context, so a null context ends in the catch
            // and gives "-13".
            inputParameter.version = String.valueOf(CommonAPI.getInstance().getVersionCode(context));
            String model = android.os.Build.MODEL;
            // Spaces are stripped from the model so the remark keeps the model as one token
            // between single spaces. For brand "Google", model "Pixel 7" and device id "abc", the
            // remark becomes "Google Pixel7 abc".
            model = model.replace(" ", "");
            inputParameter.remark = android.os.Build.BRAND + " " + model + " " +  CommonAPI.getDeviceId(context.getApplicationContext()) ;
            // The whole parameter object travels as one encrypted JSON string in msg; the methods
            // below repeat this same encrypt-then-send step.
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String jsonResult = callWebService("Login",soapObject) ;
            if (jsonResult != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(jsonResult);
                if (decryptionData != null) {
                    // A code of 0 selects the result field. Any other code selects
                    // decryptionData.user, so an error reply without a user object throws and the
                    // catch turns it into "-13".
                    if (decryptionData.code == 0) {
                        json = decryptionData.result;
                    } else {
                        json = decryptionData.user.toJson();
                    }
                } else {
                    // The reply is handed back undecoded, so callers can receive text that is not
                    // the JSON shape produced by the branches above.
                    json = jsonResult;
                }
            } else {
                json = jsonResult;
            }
        } catch (Exception e) {
            json = ERROR_NET_EXCEPTION_STR;
            e.printStackTrace();
        }
        return json;
    }

	/*
	 * 第三方登录 return 登录结果
	 */

    public String openLogin(String json) {
        // Starts at "-1", which survives only when an exception occurs before callWebService runs,
        // for example when json is not valid JSON or lacks a "parameter" object. From the call
        // onwards the value is the reply, which may be null.
        String strResult = "-1";
        CommonAPI.PrintLog("====Enter openLogin");
        try {

            SoapObject soapObject = new SoapObject(namespace, "OpenLogin");

            // Only the nested "parameter" object of the caller's JSON is encrypted and sent, and
            // other top-level keys are dropped. For {"parameter":{"a":1},"x":2} the plain text
            // sent is {"a":1}.
            JSONObject jsonRequest = new JSONObject(json) ;
            JSONObject jsonParameter = jsonRequest.getJSONObject("parameter") ;
            String strParameter = jsonParameter.toString() ;
            System.out.println("第三方登录请求参数加密前："+strParameter);
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(strParameter));
            strResult = callWebService("OpenLogin",soapObject) ;
            if (strResult != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(strResult);
                if (decryptionData != null) {
                    // Re-serialises the whole decoded object rather than picking single fields as
                    // login does. If decoding or toJson throws, the catch leaves the raw reply in
                    // strResult.
                    strResult = decryptionData.toJson() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonAPI.PrintLog("====Enter openLogin result="+strResult);
        return strResult;
    }

	/*
	 * 发送验证码到手机
	 */


    public String sendMobileMessageCheckCode(String strMobileNumber, int type) {
        // Returns the decoded reply as JSON, or the raw reply when decoding gives null. It returns
        // null when the call failed or when an exception is thrown before the call. An exception
        // thrown after the call returns the raw reply, because the catch does not reset result.
        String result = null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "SendMobileMessageCheckCode");
            WebserviceInputData.InputParameter inputParameter = inputData.new InputParameter() ;
            inputParameter.type = type;
            inputParameter.strMobileNumber = strMobileNumber;

            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("SendMobileMessageCheckCode",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    result = decryptionData.toJson() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the number and code to the CheckSaveMobileRestriction operation and returns the
     * decoded server code. The same value 0 is returned when the call fails or nothing can be
     * decoded, and -13 when an exception escapes.
     */
    public int checkVerifyCode(String strMobileNumber, String strVerifyCode){
        int i ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "CheckSaveMobileRestriction");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.strMobileNumber = strMobileNumber ;
            inputParameter.strVerifyCode = strVerifyCode ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String result = callWebService("CheckSaveMobileRestriction",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    i = decryptionData.code;
                } else {
                    i = 0;
                }
            } else {
                i = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = ERROR_NET_EXCEPTION;
        }
        return i;
    }

    /**
     * Registers a user together with the mobile check code. The strUserCode value fills both the
     * user code and the mobile number fields. The method returns the decoded server code, 0 when
     * the call fails or nothing is decoded, and -13 on an exception.
     */
    public int addAndCheckUser(String strUserName,String strPassword,String strUserCode,String strMobileCheckCode){
        int result=0;
        try {
            SoapObject soapObject = new SoapObject(namespace, "AddAndCheckUser");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.strUserName = strUserName ;
            inputParameter.strUserCode = strUserCode ;
            inputParameter.strPassword = strPassword ;
            // The user code is deliberately copied into the mobile number field, so the two always
            // carry the same value in this request.
            inputParameter.strMobileNumber = strUserCode ;
            inputParameter.strMobileCheckCode = strMobileCheckCode;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String resultStr = callWebService("AddAndCheckUser",soapObject) ;
            if (resultStr != null){
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(resultStr);
                if (decryptionData != null) {
                    result = decryptionData.code;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION;
        }
        CommonAPI.PrintLog("addAndCheckUser  resultInt=" + result);
        return result;
    }

    /**
     * Registers through AddUser with the same name, password and user-code fields as
     * addAndCheckUser, but without a check code and with strAttach fixed at "3". It returns the
     * decoded code, 0 when nothing is decoded, and -13 on an exception.
     */
    public int addUser(String strUserName, String strPassword, String strUserCode) {
        int result=0;
        try {
            SoapObject soapObject = new SoapObject(namespace, "AddUser");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.strUserName = strUserName ;
            inputParameter.strUserCode = strUserCode ;
            inputParameter.strPassword = strPassword ;
            inputParameter.strMobileNumber = strUserCode ;
            inputParameter.strAttach = "3";
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String resultStr = callWebService("AddUser",soapObject) ;
            if (resultStr != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(resultStr);
                if (decryptionData != null) {
                    result = decryptionData.code;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION;
        }
        CommonAPI.PrintLog("addUser  resultInt=" + result);
        return result;
    }

    /**
     * Calls any operation whose request is a ready-made JSON string. A non-null json is encrypted
     * into msg; a null json sends the operation with no properties at all. The method returns the
     * decoded reply as JSON, the raw reply when decoding gives null, or null when the call failed.
     */
    public String webServiceSimple(String methodName, String json) {
        String result;
        try {

            SoapObject soapObject = new SoapObject(namespace, methodName);
            if (json != null) {
                soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(json));
            }
            String resultStr = callWebService(methodName,soapObject) ;
            if (resultStr != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(resultStr);
                if (decryptionData != null) {
                    result = decryptionData.toJson() ;
                } else {
                    result = resultStr ;
                }
            } else {
                result = resultStr ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns early on an exception, so the log line below is skipped in that case.
            return ERROR_NET_EXCEPTION_STR;
        }
        CommonAPI.PrintLog("webServiceSimple:"+methodName+" result="+result);
        return result;
    }

	/*
	 * 获取用户下绑定的设备列表
	 * devices json
	 */

    public String getDevicesByUserID(int intUserID) {
        // Calls GetSmartCoreByUserID for the user's bound devices. Code 0 returns only the decoded
        // result field, and any other code returns the whole decoded object as JSON, so callers
        // have to tell a device list from an error object by its content. The result is the raw
        // reply when decoding gives null, and null when the call failed or an exception occurred
        // before it.
        String result = null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetSmartCoreByUserID");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.intUserID = intUserID ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("GetSmartCoreByUserID",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    if (decryptionData.code == 0) {
                        result = decryptionData.result;
                    } else {
                        result = decryptionData.toJson();
                    }
                }
            }
            CommonAPI.PrintLog(TAG+"getDevicesByUserID"+intUserID +" "+ result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	/*
	 * 根据 guid 获取设备信息
	 *
	 */
    public String getDeviceByGuid(String strsmartGuid){
        // Calls GetDeviceInfo for one device guid and keeps only the "device" object of the
        // decoded JSON. If that key is missing, the JSONException is caught and the raw reply
        // already stored in result is returned instead.
        String result = null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetDeviceInfo");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.strsmartGuid = strsmartGuid ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("GetDeviceInfo",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    result =new JSONObject(decryptionData.toJson()).getJSONObject("device").toString() ;
                }
            }
            CommonAPI.PrintLog(TAG+"Device"+ result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	/*
	 * 绑定设备
	 */

    public int bindDevice(int intUserID, String strGuid){
        // Binds the guid to the user through ActivationXG and returns the decoded code. It returns
        // 0 when the call fails or nothing is decoded, and -13 on an exception.
        int result = 0;
        try {
            SoapObject soapObject = new SoapObject(namespace, "ActivationXG");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.intUserID = intUserID ;
            inputParameter.strGuid = strGuid ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String strResult = callWebService("ActivationXG",soapObject);
            if (strResult != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(strResult);
                if (decryptionData != null) {
                    result = decryptionData.code ;
                }
            }
            CommonAPI.PrintLog(TAG+"bindDevice"+strResult);
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION;
        }
        return result;
    }

    /**
     * 绑定设备新接口
     */
    public String bindDeviceNew(int intUserID, String strGuid){
        // Binds through ActivationXGN and returns the decoded result string rather than a code. A
        // failed call returns null, and any exception raised while building the request or
        // decoding the reply gives "-13".
        String result ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "ActivationXGN");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.intUserID = intUserID ;
            inputParameter.strGuid = strGuid ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("ActivationXGN",soapObject);
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                result = decryptionData.result;
            }
            CommonAPI.PrintLog(TAG+"bindDevice"+result);
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        return result;
    }

	/*
	 * 解绑设备
	 */

    public int unbindDevice(int intUserID, String strsmartGuid){
        // Removes the user-device link through DeleteSmartCoreUserRelationShip, naming the device
        // by strsmartGuid. It returns the decoded code, 0 when nothing is decoded, and -13 on an
        // exception.
        int result = 0;
        try {
            SoapObject soapObject = new SoapObject(namespace, "DeleteSmartCoreUserRelationShip");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.intUserID = intUserID ;
            inputParameter.strsmartGuid = strsmartGuid ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String strResult = callWebService("DeleteSmartCoreUserRelationShip",soapObject) ;
            if (strResult != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(strResult);
                if (decryptionData != null) {
                    result = decryptionData.code ;
                }
            }
            CommonAPI.PrintLog(TAG+"unbindDevice"+strResult);
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION;
        }
        return result;
    }

	/*
	 * 重设密码
	 */

    public int resetPassWord(final String userCode, final String strUserPwd){
        // Resets the password for a user code through ResetPassWord. It returns the decoded code,
        // 0 when the call fails or decoding gives null, and -13 when an exception escapes; the
        // value is logged in every case.
        int i ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "ResetPassWord");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userCode = userCode ;
            inputParameter.strUserPwd = strUserPwd ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String result = callWebService("ResetPassWord",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    i = decryptionData.code;
                } else {
                    i = 0;
                }
            } else {
                i = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = ERROR_NET_EXCEPTION;
        }
        CommonAPI.PrintLog("ResetPassWord  resultInt="+i);
        return i;
    }
	/*
	 * 修改密码
	 */

    public int modifyPassWord(final int userId, final String oldePassWord,final String newPassWord){
        // Changes the password through ResetPassWordByPassWord, sending the user id with the old
        // and new passwords. It uses the same return values as resetPassWord: decoded code, 0 with
        // no decode, and -13 on an exception.
        int i ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "ResetPassWordByPassWord");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            inputParameter.oldePassWord = oldePassWord ;
            inputParameter.newPassWord = newPassWord ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String result = callWebService("ResetPassWordByPassWord",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    i = decryptionData.code;
                } else {
                    i = 0;
                }
            } else {
                i = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = ERROR_NET_EXCEPTION;
        }
        CommonAPI.PrintLog("modifyPassWord  resultInt="+i);
        return i;
    }

    /**
     * Calls SearchUserList with the searching user's id and the user code to look for. It returns
     * the decoded reply as JSON, the raw reply when decoding gives null, and null when the call
     * fails or an exception occurs before it.
     */
    public String searchFriends(int userId, String userCode) {
        String result = null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "SearchUserList");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            inputParameter.userCode = userCode ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("SearchUserList",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    result = decryptionData.toJson() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	/*
	 * 发送加好友信息
	 */

    public int sendAddFriendMsg(String json){
        // The caller's JSON is encrypted as given, with no InputParameter built, so it must
        // already have the field layout the operation expects. The -1 default remains when the
        // call fails, when the reply cannot be decoded, and when an exception is thrown.
        int result = -1;
        try {
            SoapObject soapObject = new SoapObject(namespace, "SendAddFriendMsg");
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(json));
            String strResult = callWebService("SendAddFriendMsg",soapObject) ;
            if (strResult != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(strResult);
                if (decryptionData != null) {
                    result = decryptionData.code;
                }
            }
            CommonAPI.PrintLog("sendAddFriendMsg result="+strResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
	/*
	 * 加好友
	 * return -1: 请求失败
	 */

    public int addFriend(String json) {
        // Besides a failed request, -1 also results from a reply that decodes to null and from any
        // exception, because the catch leaves the default unchanged.
        int result = -1;
        try {
            SoapObject soapObject = new SoapObject(namespace, "AddFriend");
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(json));
            String strResult = callWebService("AddFriend",soapObject) ;
            if (strResult != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(strResult);
                if (decryptionData != null) {
                    result = decryptionData.code ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	/*
	 * 删除好友
	 *
	 */
    public int deleteFriend(int userId, int friendUserId){
        // Deletes one friend link through DeleteFriend. It returns -1 when there is no reply or no
        // decode, and -13 on an exception; this differs from the password methods, which use 0 for
        // the no-decode case.
        int i ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "DeleteFriend");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            inputParameter.friendUserId = friendUserId ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String result = callWebService("DeleteFriend",soapObject) ;
            if (result != null){
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    i = decryptionData.code;
                } else {
                    i = -1;
                }
            } else {
                i = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = ERROR_NET_EXCEPTION;
        }
        return i;
    }

    public String getFriends(int userId){
        // Calls GetFriends for the user's friend list and returns the decoded reply as JSON. It
        // returns the raw reply when decoding gives null, and null when the call fails or an
        // exception occurs before it.
        String result = null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetFriends");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("GetFriends",soapObject) ;
            if (result != null){
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    result = decryptionData.toJson() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


	/*
	 * 发送通知信息
	 */

    public int sendNoticeMsg(String json){
        // Sends the caller's JSON, encrypted unchanged, to SendNoticeMsg. The result is the
        // decoded code, or -1 when the call fails, nothing is decoded, or an exception is thrown.
        int result = -1;
        try {
            SoapObject soapObject = new SoapObject(namespace, "SendNoticeMsg");
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(json));
            String strResult = callWebService("SendNoticeMsg",soapObject) ;

            if (strResult != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(strResult);
                if (decryptionData != null) {
                    result = decryptionData.code;
                }
            }
            CommonAPI.PrintLog("sendAddFriendMsg result="+strResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public String getAdvPic(){
        // Calls GetAdvertisement without adding a msg property, so the request body carries no
        // parameters. It returns the decoded JSON, the raw reply, or null.
        String result = null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetAdvertisement");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            result = callWebService("GetAdvertisement",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    result = decryptionData.toJson() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public String getSubscriptions(int userId){
        // Calls the operation named getMSubscriptions, with a lower-case first letter, and returns
        // only the decoded result field. getMSubscriptionsN instead calls GetMSubscriptions and
        // returns the whole decoded object.
        String result = null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "getMSubscriptions");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("getMSubscriptions",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if(decryptionData != null) {
                    result = decryptionData.result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Calls GetMSubscriptions with the filters msType, msName and isAll, passed through unchanged.
     * It returns the whole decoded object as JSON, the raw reply when decoding gives null, and
     * null when the call fails or an exception occurs before it.
     */
    public String getMSubscriptionsN(int userId,int msType,String msName,int isAll){
        String result = null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetMSubscriptions");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            inputParameter.msType = msType ;
            inputParameter.msName= msName ;
            inputParameter.isAll = isAll ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("GetMSubscriptions",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    result = decryptionData.toJson() ;
                }
            }
            CommonAPI.PrintLog("sendAddFriendMsg result="+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls GetMyMSubscriptions for the user's own subscriptions of one msType. It returns decoded
     * JSON, the raw reply, or null under the same rules as getMSubscriptionsN.
     */
    public String getMyMSubscriptions(int userId, int msType){
        String result = null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetMyMSubscriptions");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            inputParameter.msType = msType ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("GetMyMSubscriptions",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    result = decryptionData.toJson() ;
                }
            }
            CommonAPI.PrintLog("sendAddFriendMsg result="+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Subscribes the user to subscription msID for the given device guid through AddMSubscription.
     * It returns the decoded code, 0 when nothing is decoded, and -13 on an exception.
     */
    public int addMSubscription(int userId, int msID,String deviceGuid){
        int result = 0;
        try {
            SoapObject soapObject = new SoapObject(namespace, "AddMSubscription");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            inputParameter.msID = msID ;
            inputParameter.deviceGuid = deviceGuid ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String resultStr = callWebService("AddMSubscription",soapObject) ;
            if (resultStr != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(resultStr);
                if (decryptionData != null) {
                    result = decryptionData.code;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION;
        }
        CommonAPI.PrintLog("addMSubscription  resultInt="+result);
        return result;
    }
    /**
     * Removes subscription msID for the user through DeleteMSubscription; unlike addMSubscription,
     * no device guid is sent. It returns the decoded code, 0, or -13 under the same rules as
     * addMSubscription.
     */
    public int deleteMSubscription(int userId, int msID){
        int result = 0;
        try {
            SoapObject soapObject = new SoapObject(namespace, "DeleteMSubscription");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            inputParameter.msID = msID ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String resultStr = callWebService("DeleteMSubscription",soapObject) ;
            if (resultStr != null){
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(resultStr);
                if (decryptionData != null) {
                    result = decryptionData.code;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result =ERROR_NET_EXCEPTION;
        }
        CommonAPI.PrintLog("deleteMSubscription  resultInt="+result);
        return result;
    }
    public int AddUserfeedback(String userCode, String guguNumber,
                               String feedbackContent, String mobile,
                               String softwareVersion) {
        // Submits feedback through the GetUserFeedback operation. Because the catch does not set
        // i, an exception also returns 0, so 0 covers a failed call, an undecoded reply and an
        // exception alike; a decoded code is the only other result.
        int i = 0;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetUserFeedback");

            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userCode = userCode ;
            inputParameter.guguNumber = guguNumber ;
            inputParameter.feedbackContent = feedbackContent ;
            // The phone model, the Android version from SystemTool and the fixed app type
            // "android" are filled in here rather than by the caller.
            inputParameter.phoneVersion = android.os.Build.MODEL;
            inputParameter.systemVersion = SystemTool.getAndroidSysVersion();
            inputParameter.appType = "android" ;
            inputParameter.softwareVersion = softwareVersion ;
            inputParameter.mobile = mobile;

            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String resultStr = callWebService("GetUserFeedback",soapObject) ;
            if (resultStr != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(resultStr);
                if (decryptionData != null) {
                    i = decryptionData.code;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Sends an empty encrypted parameter object to GetFontInfo and wraps the decoded fonts in a
     * FontType, whose JSON is returned. Every failure path, including a failed call, a null decode
     * or an exception, ends at the final return of null.
     */
    public String getFontInfo(){
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetFontInfo");

            WebserviceInputData.InputParameter inputParameter = inputData.new InputParameter();
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String resultStr = callWebService("GetFontInfo",soapObject) ;
            if (resultStr != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(resultStr);
                if (decryptionData != null) {
                    FontType fontType = new FontType(decryptionData.fonts) ;
                    return fontType.toJson() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public int modifyXGName(String strGuid, String strNewSmartCoreName){
        // Renames a device through ModifyXGName, identified by strGuid. resultInt is the decoded
        // code, 0 when nothing is decoded, and -13 on an exception; resultStr holds the raw reply
        // once the call returns.
        int resultInt =0 ;
        String resultStr = "0" ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "ModifyXGName");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter() ;
            inputParameter.strNewSmartCoreName = strNewSmartCoreName ;
            inputParameter.strGuid = strGuid  ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            resultStr  = callWebService("ModifyXGName",soapObject) ;
            WebserviceReturnData.DecryptionData decryptionData;
            if (resultStr != null) {
                decryptionData = MsgDES.toDecryptDoNet(resultStr);
                if (decryptionData != null) {
                    resultInt = decryptionData.code;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultInt = ERROR_NET_EXCEPTION;
        }
        CommonAPI.PrintLog("modifyXGName  resultInt="+resultStr);
        return resultInt;
    }
    public String getSoftVersionNEW(String strPackageName) {
        // Asks GetSWLatestVersion for the latest version of the given package name and returns the
        // decoded version as JSON. If version is absent the dereference throws, and the catch
        // leaves the raw reply in result; a failed call returns null.
        String result=null;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetSWLatestVersion");

            WebserviceInputData.InputParameter inputParameter = inputData.new InputParameter();
            inputParameter.strPackageName = strPackageName;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            result = callWebService("GetSWLatestVersion",soapObject) ;
            if (result != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null){
                    result = decryptionData.version.toJson() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String saveUserPicture(String strphoto, int userId){
        // Uploads a user photo through SaveUserinfoPicture under the fixed picture name "1.bmp".
        // The decoded code is turned into text, so a code of 0 returns "0". The method returns the
        // raw reply when decoding gives null, null when the call fails, and "-13" on an exception.
        String result ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "SaveUserinfoPicture");

            WebserviceInputData.InputParameter inputParameter = inputData.new InputParameter();
            inputParameter.strphoto = strphoto ;
            inputParameter.userId = userId ;
            inputParameter.strPicName = "1.bmp" ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String resultStr = callWebService("SaveUserinfoPicture",soapObject) ;
            if (resultStr != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(resultStr);
                if (decryptionData != null) {
                    result = String.valueOf(decryptionData.code) ;
                } else {
                    result = resultStr ;
                }
            } else {
                result = resultStr ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        return result;
    }
    public int modifyUserInfo(int intUserID, String property, String propertyValue) {
        // Updates one profile field on the server, named by property and set to propertyValue. It
        // returns the decoded code, 0 when the call fails or nothing is decoded, and -13 on an
        // exception.
        int i ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "ModifyUserInfo");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.property = property ;
            inputParameter.intUserID = intUserID ;
            inputParameter.propertyValue = propertyValue  ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String result = callWebService("ModifyUserInfo",soapObject) ;
            if (result != null){
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(result);
                if (decryptionData != null) {
                    i = decryptionData.code;
                } else {
                    i = 0;
                }
            } else {
                i = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            i = ERROR_NET_EXCEPTION;
        }
        return i;
    }

    /**
     * Fetches a profile through GetUserInfo, filling the field spelled userid in lower case, and
     * returns the decoded user as JSON. A reply without a user object throws and gives "-13". The
     * method returns the raw reply when decoding gives null, and null when the call fails.
     */
    public String getUserInfo(int userid) {
        String result;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetUserInfo");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userid = userid ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String json = callWebService("GetUserInfo",soapObject) ;
            if (json != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(json);
                if (decryptionData != null) {
                    result = decryptionData.user.toJson();
                } else {
                    result = json ;
                }
            } else {
                result = json ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        return result;
    }
    /**
     * Sends an empty encrypted parameter object to GetOccupation. It returns the decoded reply as
     * JSON, the raw reply when decoding gives null, null when the call failed, and "-13" on an
     * exception; the result is then logged.
     */
    public String getOccupation() {
        String result;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetOccupation");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String json = callWebService("GetOccupation",soapObject) ;
            if (json != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(json);
                if (decryptionData != null) {
                    result = decryptionData.toJson();
                } else {
                    result = json ;
                }
            } else {
                result = json ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        CommonAPI.PrintLog("result="+result);
        return result;
    }
    /**
     * Calls GetHobby with an empty encrypted parameter object and returns values by the same rules
     * as getOccupation, without logging.
     */
    public String getHobbyJson() {
        String result;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetHobby");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String json = callWebService("GetHobby",soapObject) ;
            if (json != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(json);
                if (decryptionData != null) {
                    result = decryptionData.toJson();
                } else {
                    result = json ;
                }
            } else {
                result = json ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        return result;
    }
    /**
     * The only method that sends named plain properties (intLed, intBuz, strGuid) instead of an
     * encrypted msg. It returns the reply as received, without decoding. A null device throws
     * before the call and gives "-13", and a failed exchange gives null.
     */
    public String modifyLedBuzStat(Device device) {
        String result;
        try {
            SoapObject soapObject = new SoapObject(namespace, "ModifyLedBuzStat");
            soapObject.addProperty("intLed", device.getLed());
            soapObject.addProperty("intBuz", device.getBuz());
            soapObject.addProperty("strGuid",device.getGuid());
            result = callWebService("ModifyLedBuzStat",soapObject) ;
            CommonAPI.PrintLog("modifyLedBuzStat result="+result);
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        return result;
    }
    /**
     * Fetches messages for the user through GetMsg. It returns the decoded reply as JSON, the raw
     * reply when decoding gives null, null when the call fails, and "-13" on an exception.
     */
    public String getPushMsg(int userId) {
        String result;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetMsg");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String json = callWebService("GetMsg",soapObject) ;
            if (json != null){
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(json);
                if (decryptionData != null) {
                    result = decryptionData.toJson();
                } else {
                    result = json ;
                }
            } else {
                result = json ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        return result;
    }
    /**
     * Sends an empty encrypted parameter object to GetMSubscriptionsImg; the userId argument is
     * not placed in the request. It returns values by the same rules as getPushMsg.
     */
    public String getMSubscriptionsImg(int userId) {
        String result;
        try {
            SoapObject soapObject = new SoapObject(namespace, "GetMSubscriptionsImg");

            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String strResut = callWebService("GetMSubscriptionsImg",soapObject) ;

            if (strResut != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(strResut);
                if (decryptionData != null) {
                    result = decryptionData.toJson() ;
                } else {
                    result = strResut ;
                }
            } else {
                result = strResut ;
            }
        }catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        return result;
    }

    /**
     * Asks the server through MsImgPrint to print one subscription image to the device named by
     * deviceId for the given user. It returns the decoded code, 0 when nothing is decoded, and -13
     * on an exception; the inputs and reply are logged inside the try.
     */
    public int printMmsImg(int msImgId, int userId, String deviceId) {
        int result = 0;
        try {
            SoapObject soapObject = new SoapObject(namespace, "MsImgPrint");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.msImgId = msImgId ;
            inputParameter.userId = userId ;
            inputParameter.deviceId = deviceId;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String strResult = callWebService("MsImgPrint",soapObject) ;
            if (strResult != null){
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(strResult);
                if (decryptionData != null) {
                    result = decryptionData.code;
                }
            }
            CommonAPI.PrintLog("msImgPrint msImgId="+msImgId+",userId="+userId+" deviceId="+deviceId+"result="+strResult);
        }catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION;
        }
        return result;
    }

    /**
     * Clears print data for one device guid through ClearPrintData. It returns the decoded code, 0
     * when the call fails or nothing is decoded, and -13 on an exception.
     */
    public int clearPrintData(String deviceGuid) {
        int i ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "ClearPrintData");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.deviceGuid = deviceGuid ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String str = callWebService("ClearPrintData",soapObject) ;
            if (str != null) {
                WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(str);
                if (decryptionData != null) {
                    i = decryptionData.code ;
                } else {
                    i = 0;
                }
            } else {
                i = 0 ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = ERROR_NET_EXCEPTION;
        }
        return i;
    }

    /**
     * Sends the caller's JSON, encrypted unchanged, to ModifyFriendInfo, and passes the reply
     * straight to decoding. It returns the decoded code, 0 when decoding gives null, and -13 when
     * any step throws.
     */
    public int modifyFriendInfo(String inputJson) {
        int i ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "ModifyFriendInfo");
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputJson));
            String str = callWebService("ModifyFriendInfo",soapObject) ;
            WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(str);
            if (decryptionData != null){
                i = decryptionData.code ;
            } else {
                i = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = ERROR_NET_EXCEPTION;
        }
        return i;
    }
    /**
     * Requests one page of the user's templates from getUserTemplate; page and pageSize are sent
     * exactly as given. It returns decoded JSON, the raw reply when decoding gives null, null when
     * the call fails, and "-13" on an exception.
     */
    public String getTemplateListInfo(int userId, int page, int pageSize) {
        String result;
        try {
            SoapObject soapObject = new SoapObject(namespace, "getUserTemplate");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            inputParameter.page = page ;
            inputParameter.pageSize = pageSize ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String json = callWebService("getUserTemplate",soapObject) ;
            if (json != null) {
                WebserviceReturnData.DecryptionData dd = MsgDES.toDecryptDoNet(json) ;
                if (dd != null){
                    result = dd.toJson() ;
                } else {
                    result = json ;
                }
            } else {
                result = json ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        return result;
    }
    /**
     * Deletes a template by id through delUserTemplate. It returns the decoded code, -1 when there
     * is no reply or no decode, and -13 on an exception.
     */
    public int deleteTemplate(int templateId) {
        int i ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "delUserTemplate");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.templateId = templateId ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String json = callWebService("delUserTemplate",soapObject) ;
            if (json != null){
                WebserviceReturnData.DecryptionData dd = MsgDES.toDecryptDoNet(json) ;
                if (dd != null) {
                    i = dd.code ;
                } else {
                    i = -1 ;
                }
            } else {
                i = -1 ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = ERROR_NET_EXCEPTION;
        }
        return i;
    }
    /**
     * Calls getUserDeviceListLinkTemplate for the user's devices and their linked templates. It
     * returns values by the same rules as getTemplateListInfo.
     */
    public String getDeviceTemplateInfo(int userId) {
        String result;
        try {
            SoapObject soapObject = new SoapObject(namespace, "getUserDeviceListLinkTemplate");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String json = callWebService("getUserDeviceListLinkTemplate",soapObject) ;
            if (json != null) {
                WebserviceReturnData.DecryptionData dd = MsgDES.toDecryptDoNet(json) ;
                if (dd != null) {
                    result = dd.toJson() ;
                } else {
                    result = json ;
                }
            } else {
                result = json ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_NET_EXCEPTION_STR;
        }
        return result;
    }

    /**
     * Uploads a template image through addTemplate. It returns the decoded code, -1 when there is
     * no reply or no decode, and -13 on an exception.
     */
    public int uploadNotebook(int userId, String strphoto, String templateName) {
        int i ;
        try {
            SoapObject soapObject = new SoapObject(namespace, "addTemplate");
            WebserviceInputData.InputParameter inputParameter ;
            inputParameter = inputData.new InputParameter();
            inputParameter.userId = userId ;
            inputParameter.strphoto = strphoto ;
            // The stored name is prefixed with the user id and an underscore, so user 42 uploading
            // "Week" sends "42_Week"; callers should pass the bare name to avoid a doubled prefix.
            inputParameter.templateName = userId+"_"+templateName ;
            soapObject.addProperty("msg", MsgDES.toEncryptAsDoNet(inputParameter.toJson()));
            String json = callWebService("addTemplate",soapObject) ;
            if (json != null) {
                WebserviceReturnData.DecryptionData dd = MsgDES.toDecryptDoNet(json) ;
                if (dd != null){
                    i = dd.code ;
                } else {
                    i = -1 ;
                }
            } else {
                i = -1 ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = ERROR_NET_EXCEPTION;
        }
        return i;
    }
   
    

}
