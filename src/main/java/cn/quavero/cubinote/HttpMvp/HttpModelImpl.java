/*
 * Implements HttpModel by turning each call into one asynchronous Retrofit request and reporting
 * the outcome through the given HttpResult. Device, print, login and version operations build an
 * InputParameter with a datatype string, pass its JSON through MsgDES.toEncryptAsDoNet, post it to
 * pageUrl via RetrofitManager.getRetrofit(1), and decode the String reply with MsgDES. The
 * email-print operations instead send plain fields from RequestEmailPrint to their own paths via
 * getRetrofit(2), and Retrofit converts the reply into a ResponseEmailPrint. Calls share no state
 * beyond the constant path fields, and every method returns before its reply arrives. Callbacks
 * report -13 from onFailure, 0 (1000 for email calls) on an empty body, and otherwise 1 or a
 * server-supplied code.
 */
package cn.quavero.cubinote.HttpMvp;

import cn.quavero.cubinote.data.AppVersionData;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.RequestEmailPrint;
import cn.quavero.cubinote.data.ResponseEmailPrint;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.webservice.MsgDES;
import cn.quavero.cubinote.webservice.RetrofitManager;
import cn.quavero.cubinote.webservice.ServerApiManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpModelImpl implements HttpModel {
    /**
     * Passed as the path argument to every encrypted request in this class; those requests differ
     * only in their ServerApiManager interface, datatype and payload fields.
     */
    private  String pageUrl= "/ashx/DesClientInterface.ashx/";

    /**
     * The paths below go to the email-print calls made through getRetrofit(2); each method states
     * which one it sends.
     */
    private String mapDeviceEmailUrl="/home/mapdevice2mail";

    private String modifyMapEmailUrl="/home//updatemailmap";

    private String deleteEmailMapUrl="/home/deletemailmap";

    private String addWhiteListUrl="/home/add2userwhitelist";

    private String removeWhiteListUrl="/home/deletefromuserwhitelist";

    private String getWhiteListUrl="/home/getuserwhitelist";

    private String getActiveDeviceUrl="/home/getusermappeddevicelist";

    private String addDeviceWhiteListUrl="/home/add2devicewhitelist";

    private String removeDeviceWhiteListUrl="/home/deletefromdevicewhitelist";

    private String getDeviceWhiteListUrl="/home/getdevicewhitelist";




    /**
     * 设备推送APP下载最新固件
     * @param smartdeviceguid 设备ID
     * @param httpResult 接口
     */
    @Override
    public void tellDeviceUpdateSW(String smartdeviceguid, final HttpResult httpResult) {
        WebserviceInputData ind = new WebserviceInputData();
        // InputParameter is an inner class, so the WebserviceInputData instance exists only to
        // create it; the same pattern repeats in every method below.
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.datatype = "upgradeDeviceSW";
        ip.smartguid = smartdeviceguid;
        // The whole parameter JSON is encrypted, and that one string is the entire request
        // payload.
        String sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
        // A new ServerApiManager proxy is created on every call; enqueue makes the request
        // asynchronous, so this method returns at once.
        Call<String> call = RetrofitManager.getRetrofit(1)
                .create(ServerApiManager.GetDeviceUpdateSW.class).getDeviceUpdateSW(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!StringUtils.isNullOrEmpty(response.body())) {
                    // A non-empty body is handed whole to toDecryptDoNet, and its state and code
                    // are forwarded unchanged.
                    WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(response.body());
                    httpResult.returnDeviceUpdateSW(decryptionData.state,decryptionData.code);

                }else{
                    // An empty or null body is reported as a null state with code 0, kept distinct
                    // from -13 for a call that failed.
                    httpResult.returnDeviceUpdateSW(null,0);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // onFailure covers calls that produced no HTTP response, such as a network or
                // conversion error; the Throwable is dropped and only -13 is passed on.
                httpResult.returnDeviceUpdateSW(null,-13);
            }
        });
    }






    /**
     * 网页登陆验证
     * @param guid GUID
     * @param mbid 用户ID
     * @param isAuth true为授权登陆(authWebLogin)，false为扫描网页二维码(scanWebQRCode)
     * @param httpResult 接口
     */
    @Override
    public void authLogin(String guid, int mbid, final boolean isAuth,final HttpResult httpResult) {
        WebserviceInputData ind = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.guid=guid;
        String sendDataStr= null;
        // The two modes differ only in datatype and in whether userId is set: authWebLogin sends
        // the guid alone, while scanWebQRCode also sends mbid as userId.
        if(isAuth){
         ip.datatype="authWebLogin";
         sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
         }else{
             ip.datatype="scanWebQRCode";
             ip.userId=mbid;
             sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
        }

        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.AuthLogin.class).authLogin(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(!StringUtils.isNullOrEmpty(response.body())) {
                    WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(response.body());
                    // isAuth is echoed back with every outcome, so one HttpResult can tell which
                    // login flow a code belongs to.
                    httpResult.returnAuthLogin(decryptionData.code, isAuth);
                }else{
                    httpResult.returnAuthLogin(0, isAuth);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.returnAuthLogin(-13, isAuth);
            }
        });
    }

     /**
     * 打印草稿
     * @param content 打印内容
     * @param mbid 作为sysDate发送
     * @param httpResult 接口
     */
    @Override
    public void printScrip(final String content, final String mbid, final HttpResult httpResult) {
        WebserviceInputData ind = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.datatype="sendpaper";
        ip.content=content;


        // No MsgDES call appears on this path: the parameter JSON from toJsonForPrintScrip is
        // wrapped in a second WebserviceInputData together with sysDate and type 1, and the
        // wrapper's own JSON is sent as the payload.
        WebserviceInputData wid = new WebserviceInputData();
        wid.setParameter(ip.toJsonForPrintScrip());
        wid.setSysDate(mbid);
        wid.setType(1);
        String sendDataStr= wid.toJsonForPrintScrip();

        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.PrintScrip.class).printScrip(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!StringUtils.isNullOrEmpty(response.body())) {
                    WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(response.body());
                    // Success passes the whole decrypted object with the fixed code 1, so
                    // receivers read the server's own code from decryptionData.code.
                    httpResult.returnPrintScrip(decryptionData, 1);
                }else{
                    httpResult.returnPrintScrip(null,0);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.returnPrintScrip(null,-13);
            }
        });
    }

    /**
     * 设置设备BT PIN Code
     * @param device 设备参数
     * @param httpResult 接口
     */
    @Override
    public void setDeviceBTPINCode( Device device, final HttpResult httpResult) {
        WebserviceInputData ind = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.datatype="setbtpincode";
        // device must not be null; only its guid and btpincode are read.
        ip.smartguid=device.getGuid();
        ip.btpincode=device.getBtpincode();
        String sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.SetDeviceBTPINCode.class).setDeviceBTPINCode(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Reporting follows printScrip: the decrypted object with 1, null with 0 on an
                // empty body, and null with -13 on failure.
                if (!StringUtils.isNullOrEmpty(response.body())) {
                        WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(response.body());
                        httpResult.returnDeviceBTPINCode(decryptionData, 1);
                }else{
                    httpResult.returnDeviceBTPINCode(null,0);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.returnDeviceBTPINCode(null,-13);
            }
        });
    }


    /**
     * 设置设备BT 状态
     * @param device 设备参数
     * @param httpResult 接口
     */
    @Override
    public void setDeviceBTState( Device device,final HttpResult httpResult) {
        WebserviceInputData ind = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.datatype="setbtstate";
        ip.smartguid=device.getGuid();
        // Only guid and btstate are read from the Device; no other device setting is sent.
        ip.btstate=device.getBtstate();
        String sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.SetDeviceBTState.class).setDeviceBTState(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!StringUtils.isNullOrEmpty(response.body())) {
                          WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(response.body());
                          httpResult.returnDeviceBTState(decryptionData,1);
                }else{
                    httpResult.returnDeviceBTState(null,0);
                    }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.returnDeviceBTState(null,-13);
            }
        });
    }


    /**
     * 设置设备声音和灯效
     * @param device 设备参数
     * @param httpResult 接口
     */
    @Override
    public void setDeviceBuzAndLed( Device device, final HttpResult httpResult) {
        WebserviceInputData ind = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.datatype="setbuzled";
        ip.smartguid=device.getGuid();
        // buz, led and speed are read from the same Device and are always sent together in one
        // request.
        ip.buz=device.getBuz();
        ip.led=device.getLed();
        ip.speed=device.getSpeed();
        String sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.SetDeviceBuzAndLed.class).setDeviceBuzAndLed(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!StringUtils.isNullOrEmpty(response.body())) {
                    WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(response.body());
                    httpResult.returnDeviceBuzAndLed(decryptionData, 1);
                }else{
                    httpResult.returnDeviceBuzAndLed(null,0);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.returnDeviceBuzAndLed(null,-13);
            }
        });
    }






    /**
     * 获取打印状态
     * @param printIds 设备的打印ID
     *
     */
    @Override
    public void getPrintStatus(String[] printIds, final HttpResult httpResult) {

        // Joins the ids with commas and no trailing separator, e.g. {"12","34","56"} becomes
        // "12,34,56"; an empty array leaves printId as "" and the request is still sent. printIds
        // must not be null.
        String printId = "";
        if (printIds.length > 0) {
            for (int i = 0; i < printIds.length; i++) {
               // Only the last element is appended without a following comma.
               if(i==printIds.length-1) {
                    printId += printIds[i];
               }else{
                   printId += printIds[i] + ",";
                }
            }
        }
        LogUtils.Printjay("printIds--" + printId);

        WebserviceInputData ind = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.datatype = "getPaperStatus";
        ip.printTableIDs=printId;
        String sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.GetPrintStatus.class).getPrintStatus(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!StringUtils.isNullOrEmpty(response.body())) {
                    // This reply is decoded in two steps, unlike the toDecryptDoNet calls: the
                    // body is parsed as WebserviceReturnData JSON first, then its data field is
                    // decrypted with its own sysDate through DecryptDoNet.
                    WebserviceReturnData result = (WebserviceReturnData) WebserviceReturnData.jsonStrToObject(response.body(), WebserviceReturnData.class);
                    if (result != null) {
                        String paputren = MsgDES.DecryptDoNet(result.data, result.sysDate);
                        // The decrypted text is passed on unparsed with code 1, so the receiver
                        // does any further parsing.
                        httpResult.returnPrintStatus(paputren, 1);
                    }
                }else{
                    httpResult.returnPrintStatus(null,0);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.returnPrintStatus(null,-13);
            }
        });
    }


      /**
       * 获取APP的版本信息
       * @param versionName
       */
      @Override
      public void getAppVersionInfo(String versionName, final HttpResult httpResult) {
        WebserviceInputData ind = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.datatype = "cubinotesoftup";
        ip.appType = "0";
        ip.versionName = versionName;
        String sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.GetAppVersionInfo.class).getAppVersionInfo(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
               if(!StringUtils.isNullOrEmpty(response.body())) {
                   WebserviceReturnData result = (WebserviceReturnData) WebserviceReturnData.jsonStrToObject(response.body(), WebserviceReturnData.class);
                   // Decryption uses the same two-step scheme as getPrintStatus, and the plaintext
                   // is then parsed into AppVersionData; if the outer JSON did not parse, null is
                   // handed to AppVersionData.jsonStrToObject instead.
                   AppVersionData appVersionData = (AppVersionData) AppVersionData.jsonStrToObject(result != null
                           ? MsgDES.DecryptDoNet(result.data, result.sysDate) : null, AppVersionData.class);
                   // Code 1 only means the body was non-empty; it does not show whether either
                   // parse step succeeded.
                   httpResult.returnAppVersionInfo(appVersionData, 1);
               }else{
                   httpResult.returnAppVersionInfo(null,0);
               }
              }

              @Override
              public void onFailure(Call<String> call, Throwable t) {
                    httpResult.returnAppVersionInfo(null,-13);
              }
        });
    }


    /**
     * Sends a caller-built InputParameter as it is; nothing is filled in here, so the caller must
     * set datatype and every field the server expects.
     */
    @Override
    public void commonRequest(WebserviceInputData.InputParameter parameter, final HttpResult httpResult) {
        String sendDataStr= MsgDES.toEncryptAsDoNet(parameter.toJson());
        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.CommonRequest.class)
                 .commonRequest(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                 if(!StringUtils.isNullOrEmpty(response.body())) {
                     WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(response.body());

                     // A null result from toDecryptDoNet is reported like an empty body, with code
                     // 0 and no object.
                     if(decryptionData!=null){
                       // On success the server's own code is forwarded together with the decrypted
                       // object, not a fixed 1.
                       httpResult.returnCommonResult(decryptionData,decryptionData.code);
                     }else{
                       httpResult.returnCommonResult(null,0);
                     }

                }else{
                     httpResult.returnCommonResult(null,0);
                 }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.returnCommonResult(null,-13);
            }
        });
    }




    /**
     * Sends the label type for one device; only the decrypted code reaches HttpResult, not the
     * decrypted object.
     */
    @Override
    public void setDeviceLabel(String guid, int lableType, final HttpResult httpResult) {
        WebserviceInputData ind = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.datatype = "setLabelDevice";
        ip.smartguid=guid;
        ip.deviceLabelType=lableType;//设置设备的打印模式
        String sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.SetLabelMode.class)
                .setLabelMode(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                 if(!StringUtils.isNullOrEmpty(response.body())) {
                     WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(response.body());
                     httpResult.returnLabelModeResult(decryptionData.code);
                }else{
                     httpResult.returnLabelModeResult(0);
                 }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.returnLabelModeResult(-13);
            }
        });
    }

    /**
     * Asks for one device's label length; the decrypted result string is converted with
     * Integer.valueOf and reported along with the server code.
     */
    @Override
    public void getLabelHeight(String smartguid, final HttpResult httpResult) {
        WebserviceInputData ind = new WebserviceInputData();
        WebserviceInputData.InputParameter ip = ind.new InputParameter();
        ip.datatype = "getDeviceLabelLength";
        ip.smartguid=smartguid;
        String sendDataStr= MsgDES.toEncryptAsDoNet(ip.toJson());
        Call<String> call = RetrofitManager.getRetrofit(1).create(ServerApiManager.GetLabelHeight.class)
                .getLabelHeight(pageUrl, sendDataStr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(!StringUtils.isNullOrEmpty(response.body())) {
                    WebserviceReturnData.DecryptionData decryptionData = MsgDES.toDecryptDoNet(response.body());
                    httpResult.returnLabelHeight(decryptionData.code,Integer.valueOf(decryptionData.result));
                }else{
                    // Both an empty body and onFailure report a height of 0, so callers must check
                    // the code before trusting the height.
                    httpResult.returnLabelHeight(0,0);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                httpResult.returnLabelHeight(-13,0);
            }
        });
    }

    /**
     * Sends ak, userId, deviceID, whiteListType and email as separate arguments in that order,
     * which must match the parameter order of
     * ServerApiManager.CreateEmailMapping.createEmailMapping.
     */
    @Override
    public void createEmailMapping(RequestEmailPrint requestEmailPrint, final HttpResult httpResult) {
        Call<ResponseEmailPrint> printEmailRequest = RetrofitManager
                .getRetrofit(2).create(ServerApiManager.CreateEmailMapping.class)
                .createEmailMapping(mapDeviceEmailUrl,requestEmailPrint.getAk(),requestEmailPrint.getUserId()
                        ,requestEmailPrint.getDeviceID(),requestEmailPrint.getWhiteListType(),requestEmailPrint.getEmail());
                printEmailRequest.enqueue(new Callback<ResponseEmailPrint>() {
            @Override
            public void onResponse(Call<ResponseEmailPrint> call, Response<ResponseEmailPrint> response) {
                // Retrofit has already converted the reply into ResponseEmailPrint, so no MsgDES
                // step is involved; the code reported is the body's getShowapi_res_code value,
                // passed along with the whole body.
                if(response.body()!=null) {
                    httpResult.returnCreateMappingResult(response.body().getShowapi_res_code(),response.body());
                }else{
                    // Retrofit also gives a null body for non-2xx responses, so both cases are
                    // reported as 1000 with no response object.
                    httpResult.returnCreateMappingResult(1000,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseEmailPrint> call, Throwable t) {
                httpResult.returnCreateMappingResult(-13,null);
            }
        });

    }

    /**
     * Same arguments and reporting as createEmailMapping, but sent to modifyMapEmailUrl.
     */
    @Override
    public void modifyEmailMapping( RequestEmailPrint requestEmailPrint, final HttpResult httpResult) {
        Call<ResponseEmailPrint> printEmailRequest = RetrofitManager
                .getRetrofit(2).create(ServerApiManager.ModifyEmailMapping.class)
                .modifyEmailMapping(modifyMapEmailUrl,requestEmailPrint.getAk(),requestEmailPrint.getUserId()
                        ,requestEmailPrint.getDeviceID(),requestEmailPrint.getWhiteListType(),requestEmailPrint.getEmail());
        printEmailRequest.enqueue(new Callback<ResponseEmailPrint>() {
            @Override
            public void onResponse(Call<ResponseEmailPrint> call, Response<ResponseEmailPrint> response) {
                if(response.body()!=null) {
                    httpResult.returnModifyMappingResult(response.body().getShowapi_res_code(),response.body());
                }else{
                    httpResult.returnModifyMappingResult(1000,null);
                }
            }
            @Override
            public void onFailure(Call<ResponseEmailPrint> call, Throwable t) {
                httpResult.returnModifyMappingResult(-13,null);
            }
        });
    }

    @Override
    public void removeEmailMapping( RequestEmailPrint requestEmailPrint, final HttpResult httpResult) {
        // Removal sends only ak, userId and deviceID; email and whiteListType are not read.
        Call<ResponseEmailPrint> printEmailRequest = RetrofitManager
                .getRetrofit(2).create(ServerApiManager.RemoveEmailMapping.class)
                .removeEmailMapping(deleteEmailMapUrl,requestEmailPrint.getAk(),requestEmailPrint.getUserId()
                        ,requestEmailPrint.getDeviceID());
        printEmailRequest.enqueue(new Callback<ResponseEmailPrint>() {
            @Override
            public void onResponse(Call<ResponseEmailPrint> call, Response<ResponseEmailPrint> response) {
                if(response.body()!=null) {
                    httpResult.returnRemoveMappingResult(response.body().getShowapi_res_code(),response.body());
                }else{
                    httpResult.returnRemoveMappingResult(1000,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseEmailPrint> call, Throwable t) {
                httpResult.returnRemoveMappingResult(-13,null);
            }
        });
    }

    @Override
    public void addWhiteEmail( RequestEmailPrint requestEmailPrint, final HttpResult httpResult) {
        // Sends to addDeviceWhiteListUrl with email placed before deviceID, the reverse of the
        // mapping calls, matching the addWhiteEmial parameter order.
        Call<ResponseEmailPrint> printEmailRequest = RetrofitManager
                .getRetrofit(2).create(ServerApiManager.AddWhiteEmail.class)
                .addWhiteEmial(addDeviceWhiteListUrl,requestEmailPrint.getAk(),requestEmailPrint.getUserId()
                        ,requestEmailPrint.getEmail(),requestEmailPrint.getDeviceID());
        printEmailRequest.enqueue(new Callback<ResponseEmailPrint>() {
            @Override
            public void onResponse(Call<ResponseEmailPrint> call, Response<ResponseEmailPrint> response) {
                if(response.body()!=null) {
                    httpResult.addWhiteEmailResult(response.body().getShowapi_res_code(),response.body());
                }else{
                    httpResult.addWhiteEmailResult(1000,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseEmailPrint> call, Throwable t) {
                httpResult.addWhiteEmailResult(-13,null);
            }
        });
    }

    @Override
    public void getWhiteList( RequestEmailPrint requestEmailPrint, final HttpResult httpResult) {
        // Reads the list from getDeviceWhiteListUrl for the given device; the whole
        // ResponseEmailPrint is passed on and the receiver extracts the entries.
        Call<ResponseEmailPrint> printEmailRequest = RetrofitManager
                .getRetrofit(2).create(ServerApiManager.GetWhiteListEmail.class)
                .getWhiteListEmail(getDeviceWhiteListUrl,requestEmailPrint.getAk(),requestEmailPrint.getUserId()
                        ,requestEmailPrint.getDeviceID());
        printEmailRequest.enqueue(new Callback<ResponseEmailPrint>() {
            @Override
            public void onResponse(Call<ResponseEmailPrint> call, Response<ResponseEmailPrint> response) {
                if(response.body()!=null) {
                    httpResult.getWhiteListResult(response.body().getShowapi_res_code(),response.body());
                }else{
                    httpResult.getWhiteListResult(1000,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseEmailPrint> call, Throwable t) {
                httpResult.getWhiteListResult(-13,null);
            }
        });

    }

    @Override
    public void removeWhiteEmail( RequestEmailPrint requestEmailPrint, final HttpResult httpResult) {
        // Mirrors addWhiteEmail against removeDeviceWhiteListUrl, with the same
        // email-before-deviceID order.
        Call<ResponseEmailPrint> printEmailRequest = RetrofitManager
                .getRetrofit(2).create(ServerApiManager.RemoveWhiteEmail.class)
                .removeWhiteEmial(removeDeviceWhiteListUrl,requestEmailPrint.getAk(),requestEmailPrint.getUserId()
                        ,requestEmailPrint.getEmail(),requestEmailPrint.getDeviceID());
        printEmailRequest.enqueue(new Callback<ResponseEmailPrint>() {
            @Override
            public void onResponse(Call<ResponseEmailPrint> call, Response<ResponseEmailPrint> response) {
                if(response.body()!=null) {
                    httpResult.removeWhiteEmailResult(response.body().getShowapi_res_code(),response.body());
                }else{
                    httpResult.removeWhiteEmailResult(1000,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseEmailPrint> call, Throwable t) {
                httpResult.removeWhiteEmailResult(-13,null);
            }
        });
    }

    @Override
    public void getActiveDeviceList( RequestEmailPrint requestEmailPrint, final HttpResult httpResult) {
        // Only ak and userId are sent to getActiveDeviceUrl, so this request is scoped to the user
        // rather than to one device.
        Call<ResponseEmailPrint> printEmailRequest = RetrofitManager
                .getRetrofit(2).create(ServerApiManager.GetActiveDeviceList.class)
                .getActiveDeviceListResult(getActiveDeviceUrl,requestEmailPrint.getAk(),requestEmailPrint.getUserId());
        printEmailRequest.enqueue(new Callback<ResponseEmailPrint>() {
            @Override
            public void onResponse(Call<ResponseEmailPrint> call, Response<ResponseEmailPrint> response) {
                if(response.body()!=null) {
                    httpResult.getActiveDeviceListResult(response.body().getShowapi_res_code(),response.body());
                }else{
                    httpResult.getActiveDeviceListResult(1000,null);
                }
            }

            @Override
            public void onFailure(Call<ResponseEmailPrint> call, Throwable t) {
                // -13 again marks a call that produced no HTTP response, matching every other
                // method here.
                httpResult.getActiveDeviceListResult(-13,null);
            }
        });

    }


}
