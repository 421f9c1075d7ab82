/*
 * Connects screens to the HTTP model through one view callback per presenter. Each constructor
 * stores a single callback and leaves every other callback field null. Each request method first
 * calls that callback's loading() if it is set, then passes its arguments and this object to the
 * presenter's own HttpModelImpl. The model reports back through the HttpResult methods here, which
 * forward to the same callback. A presenter built for one callback type can still send any
 * request, but the loading and result calls for the other types are silently dropped.
 */
package cn.quavero.cubinote.HttpMvp;

import cn.quavero.cubinote.data.AppVersionData;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.RequestEmailPrint;
import cn.quavero.cubinote.data.ResponseEmailPrint;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;

public class HttpPresenterImpl implements HttpPresenter, HttpResult {

    /**
     * Each presenter has its own model, and every request hands it this object as the HttpResult,
     * so results return to the presenter that made the request.
     */
    private HttpModel httpModel = new HttpModelImpl();

    /**
     * Only the field set by the chosen constructor is non-null, and the null checks below rely on
     * that to decide which calls reach a view.
     */
    private HttpViewCallBack.GetAppVersionInfo getAppVersionInfo;
    private HttpViewCallBack.GetPrintStatus getPrintStatus;
    private HttpViewCallBack.SetDeviceBuzAndLed setDeviceBuzAndLed;
    private HttpViewCallBack.SetDeviceBTState setDeviceBTState;
    private HttpViewCallBack.SetDeviceBTPINCode setDeviceBTPINCode;
    private HttpViewCallBack.PrintScrip printScrip;
    private HttpViewCallBack.AuthLogin authLogin;
    private HttpViewCallBack.TellDeviceUpdateSW getDeviceUpdateSW;
    private HttpViewCallBack.CommonRequest commonRequest;
    private HttpViewCallBack.SetLabelMode setLabelMode;
    private HttpViewCallBack.GetLabelHeight getLabelHeight;
    private HttpViewCallBack.CreateEmailMapping createEmailMapping;
    private HttpViewCallBack.ModifyEmailMapping modifyEmailMapping;
    private HttpViewCallBack.RemoveEmailMapping removeEmailMapping;
    private HttpViewCallBack.AddWhiteEmail addWhiteEmail;
    private HttpViewCallBack.RemoveWhiteEmail removeWhiteEmail;
    private HttpViewCallBack.GetWhiteList getWhiteList;
    private HttpViewCallBack.GetActiveDeviceList getActiveDeviceList;


    /**
     * The overload is chosen by the argument's static type, so a caller whose object implements
     * several of these callback interfaces must cast it to pick one, or the call is ambiguous.
     */
    public HttpPresenterImpl(HttpViewCallBack.GetAppVersionInfo getAppVersionInfo) {
        this.getAppVersionInfo = getAppVersionInfo;
    }

    public HttpPresenterImpl(HttpViewCallBack.GetPrintStatus getPrintStatus) {
        this.getPrintStatus = getPrintStatus;
    }

    public HttpPresenterImpl(HttpViewCallBack.SetDeviceBuzAndLed setDeviceBuzAndLed) {
        this.setDeviceBuzAndLed = setDeviceBuzAndLed;
    }

    public HttpPresenterImpl(HttpViewCallBack.SetDeviceBTState setDeviceBTState) {
        this.setDeviceBTState = setDeviceBTState;
    }

    public HttpPresenterImpl(HttpViewCallBack.SetDeviceBTPINCode setDeviceBTPINCode) {
        this.setDeviceBTPINCode = setDeviceBTPINCode;
    }

    public HttpPresenterImpl(HttpViewCallBack.PrintScrip printScrip) {
        this.printScrip = printScrip;
    }

    public HttpPresenterImpl(HttpViewCallBack.AuthLogin authLogin) {
        this.authLogin = authLogin;
    }

    public HttpPresenterImpl(HttpViewCallBack.TellDeviceUpdateSW getDeviceUpdateSW) {
        this.getDeviceUpdateSW = getDeviceUpdateSW;
    }

    public HttpPresenterImpl(HttpViewCallBack.CommonRequest commonRequest) {
        this.commonRequest = commonRequest;
    }

    public HttpPresenterImpl(HttpViewCallBack.SetLabelMode setLabelMode) {
        this.setLabelMode = setLabelMode;
    }

    public HttpPresenterImpl(HttpViewCallBack.GetLabelHeight getLabelHeight) {
        this.getLabelHeight = getLabelHeight;
    }

    public HttpPresenterImpl(HttpViewCallBack.CreateEmailMapping createEmailMapping) {
        this.createEmailMapping = createEmailMapping;
    }

    public HttpPresenterImpl(HttpViewCallBack.RemoveEmailMapping removeEmailMapping) {
        this.removeEmailMapping = removeEmailMapping;
    }

    public HttpPresenterImpl(HttpViewCallBack.ModifyEmailMapping modifyEmailMapping) {
        this.modifyEmailMapping = modifyEmailMapping;
    }

    public HttpPresenterImpl(HttpViewCallBack.GetWhiteList getWhiteList) {
        this.getWhiteList = getWhiteList;
    }

    public HttpPresenterImpl(HttpViewCallBack.AddWhiteEmail addWhiteEmail) {
        this.addWhiteEmail = addWhiteEmail;
    }

    public HttpPresenterImpl(HttpViewCallBack.RemoveWhiteEmail removeWhiteEmail) {
        this.removeWhiteEmail = removeWhiteEmail;
    }

    public HttpPresenterImpl(HttpViewCallBack.GetActiveDeviceList getActiveDeviceList) {
        this.getActiveDeviceList = getActiveDeviceList;
    }

    //获取app版本
    @Override
    public void getAppVersionInfo(String version) {
        // The check covers presenters built for another callback; the request at the next line is
        // sent whether or not a view is attached.
        if (getAppVersionInfo != null)
            getAppVersionInfo.loading();
        // The model reports back through returnAppVersionInfo on this object, passing the version
        // data and a status code.
        httpModel.getAppVersionInfo(version, this);
    }

    @Override
    public void returnAppVersionInfo(AppVersionData appVersionData, int code) {
        // With no matching callback the result is dropped, so a view gets results only for the
        // request type it was registered for.
        if (getAppVersionInfo != null)
            getAppVersionInfo.returnAppVersionInfo(appVersionData, code);
    }

    //获取打印的状态
    @Override
    public void getPrintStatus(String[] scripIds) {
        if (getPrintStatus != null)
            getPrintStatus.loading();
        // The whole array of scrip ids goes to the model in one call, and the result comes back as
        // one status string plus a code.
        httpModel.getPrintStatus(scripIds, this);
    }

    @Override
    public void returnPrintStatus(String status, int code) {
        if (getPrintStatus != null)
            getPrintStatus.returnPrintStatus(status, code);
    }


    @Override
    public void setDeviceBuzAndLed(Device device) {
        // Three device settings calls (buzzer and LED, Bluetooth state, Bluetooth PIN) take a
        // Device, follow the same pattern and return decrypted service data with a code.
        if (setDeviceBuzAndLed != null)
            setDeviceBuzAndLed.loading();
        httpModel.setDeviceBuzAndLed(device, this);
    }

    @Override
    public void returnDeviceBuzAndLed(WebserviceReturnData.DecryptionData decryptionData, int code) {
        // The decrypted data object is passed on unchanged; checking the code is left to the view.
        if (setDeviceBuzAndLed != null)
            setDeviceBuzAndLed.returnDeviceBuzAndLed(decryptionData, code);
    }

    @Override
    public void setDeviceBTState(Device device) {
        if (setDeviceBTState != null)
            setDeviceBTState.loading();
        httpModel.setDeviceBTState(device, this);
    }

    @Override
    public void returnDeviceBTState(WebserviceReturnData.DecryptionData decryptionData, int code) {
        if (setDeviceBTState != null)
            setDeviceBTState.returnDeviceBTState(decryptionData, code);
    }

    @Override
    public void setDeviceBTPINCode(Device device) {
        if (setDeviceBTPINCode != null)
            setDeviceBTPINCode.loading();
        httpModel.setDeviceBTPINCode(device, this);
    }

    @Override
    public void returnDeviceBTPINCode(WebserviceReturnData.DecryptionData decryptionData, int code) {
        if (setDeviceBTPINCode != null)
            setDeviceBTPINCode.returnDeviceBTPINCode(decryptionData, code);
    }

    @Override
    public void printScrip(String deviceId, String imagePath) {
        if (printScrip != null)
            printScrip.loading();
        // The device id and a local image path are handed to the model as they are; this method
        // does not check that the path exists.
        httpModel.printScrip(deviceId, imagePath, this);
    }

    @Override
    public void returnPrintScrip(WebserviceReturnData.DecryptionData decryptionData, int code) {
        if (printScrip != null)
            printScrip.returnPrintScrip(decryptionData, code);
    }

    @Override
    public void authLogin(String userName, int customType, boolean autoLogin) {
        // The autoLogin flag goes to the model, and the autoLogin value passed to returnAuthLogin
        // is handed on unchanged, so the view can tell which kind of login the code belongs to.
        if (authLogin != null)
            authLogin.loading();
        httpModel.authLogin(userName, customType, autoLogin, this);
    }

    @Override
    public void returnAuthLogin(int code, boolean autoLogin) {
        if (authLogin != null)
            authLogin.returnAuthLogin(code, autoLogin);
    }

    @Override
    public void tellDeviceUpdateSW(String deviceId) {
        // This request is paired with the TellDeviceUpdateSW callback, whose result carries a
        // Device rather than decrypted service data.
        if (getDeviceUpdateSW != null)
            getDeviceUpdateSW.loading();
        httpModel.tellDeviceUpdateSW(deviceId, this);
    }

    @Override
    public void returnDeviceUpdateSW(Device device, int code) {
        if (getDeviceUpdateSW != null)
            getDeviceUpdateSW.returnDeviceUpdateSW(device, code);
    }

    @Override
    public void commonRequest(WebserviceInputData.InputParameter input) {
        if (commonRequest != null)
            commonRequest.loading();
        // The generic request takes a prebuilt input parameter object, so any service call the
        // model supports can go through this one callback.
        httpModel.commonRequest(input, this);
    }

    @Override
    public void returnCommonResult(WebserviceReturnData.DecryptionData decryptionData, int code) {
        if (commonRequest != null)
            commonRequest.returnCommonResult(decryptionData, code);
    }

    @Override
    public void setDeviceLabel(String deviceId, int status) {
        // The label request is paired with the SetLabelMode callback, and its result carries only
        // a status code.
        if (setLabelMode != null)
            setLabelMode.loading();
        httpModel.setDeviceLabel(deviceId, status, this);
    }

    @Override
    public void returnLabelModeResult(int code) {
        if (setLabelMode != null)
            setLabelMode.returnLabelModeResult(code);
    }

    @Override
    public void getLabelHeight(String deviceId) {
        if (getLabelHeight != null)
            getLabelHeight.loading();
        // The label height result arrives at returnLabelHeight below.
        httpModel.getLabelHeight(deviceId, this);
    }

    @Override
    public void returnLabelHeight(int height, int code) {
        // Both ints are forwarded in the order received, so the first int the model passes arrives
        // as the view's first parameter, whatever each declaration calls it.
        if (getLabelHeight != null)
            getLabelHeight.returnLabelHeight(height, code);
    }

    @Override
    public void createEmailMapping(RequestEmailPrint requestEmailPrint) {
        if (createEmailMapping != null)
            createEmailMapping.loading();
        // The email mapping and white list requests from here on all take a RequestEmailPrint and
        // report a code with a ResponseEmailPrint.
        httpModel.createEmailMapping(requestEmailPrint, this);
    }

    @Override
    public void returnCreateMappingResult(int code, ResponseEmailPrint responseEmailPrint) {
        // The model-facing name returnCreateMappingResult maps to the view's returnCreateResult;
        // the two layers use different method names for the same result.
        if (createEmailMapping != null)
            createEmailMapping.returnCreateResult(code, responseEmailPrint);
    }

    @Override
    public void modifyEmailMapping(RequestEmailPrint requestEmailPrint) {
        if (modifyEmailMapping != null)
            modifyEmailMapping.loading();
        httpModel.modifyEmailMapping(requestEmailPrint, this);
    }

    @Override
    public void returnModifyMappingResult(int code, ResponseEmailPrint responseEmailPrint) {
        if (modifyEmailMapping != null)
            modifyEmailMapping.returnModifyResult(code, responseEmailPrint);
    }

    @Override
    public void removeEmailMapping(RequestEmailPrint requestEmailPrint) {
        if (removeEmailMapping != null)
            removeEmailMapping.loading();
        httpModel.removeEmailMapping(requestEmailPrint, this);
    }

    @Override
    public void returnRemoveMappingResult(int code, ResponseEmailPrint responseEmailPrint) {
        // Only the removeEmailMapping callback receives this, even though the RemoveWhiteEmail
        // interface has a method with the same name.
        if (removeEmailMapping != null)
            removeEmailMapping.returnRemoveResult(code, responseEmailPrint);
    }

    @Override
    public void addWhiteEmail(RequestEmailPrint requestEmailPrint) {
        if (addWhiteEmail != null)
            addWhiteEmail.loading();
        httpModel.addWhiteEmail(requestEmailPrint, this);
    }

    @Override
    public void addWhiteEmailResult(int code, ResponseEmailPrint responseEmailPrint) {
        // The view's result method for adding a white list entry is named returnAddResult.
        if (addWhiteEmail != null)
            addWhiteEmail.returnAddResult(code, responseEmailPrint);
    }

    @Override
    public void removeWhiteEmail(RequestEmailPrint requestEmailPrint) {
        if (removeWhiteEmail != null)
            removeWhiteEmail.loading();
        httpModel.removeWhiteEmail(requestEmailPrint, this);
    }

    @Override
    public void removeWhiteEmailResult(int code, ResponseEmailPrint responseEmailPrint) {
        if (removeWhiteEmail != null)
            removeWhiteEmail.returnRemoveResult(code, responseEmailPrint);
    }

    @Override
    public void getWhiteList(RequestEmailPrint requestEmailPrint) {
        if (getWhiteList != null)
            getWhiteList.loading();
        // Reading the white list uses the same request type as changing it.
        httpModel.getWhiteList(requestEmailPrint, this);
    }

    @Override
    public void getWhiteListResult(int code, ResponseEmailPrint responseEmailPrint) {
        if (getWhiteList != null)
            getWhiteList.returnWhiteListResult(code, responseEmailPrint);
    }

    @Override
    public void getActiveDeviceList(RequestEmailPrint requestEmailPrint) {
        if (getActiveDeviceList != null)
            getActiveDeviceList.loading();
        // The active device list request takes a RequestEmailPrint, like the email calls.
        httpModel.getActiveDeviceList(requestEmailPrint, this);
    }

    @Override
    public void getActiveDeviceListResult(int code, ResponseEmailPrint responseEmailPrint) {
        // Unlike the other callbacks, this view method keeps the model-side name
        // getActiveDeviceListResult.
        if (getActiveDeviceList != null)
            getActiveDeviceList.getActiveDeviceListResult(code, responseEmailPrint);
    }
}
