/*
 * Declares the network operations of the app's HTTP layer: printing, web login, version lookup,
 * print status, device sound, light and Bluetooth settings, label settings, and email-print
 * mapping and whitelist management. Every method takes an HttpResult and returns nothing, so each
 * result reaches the caller later through that callback. Device operations take ids or a Device,
 * and the email operations all take a RequestEmailPrint. commonRequest accepts a caller-built
 * InputParameter for requests that have no dedicated method.
 */
package cn.quavero.cubinote.HttpMvp;

import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.RequestEmailPrint;
import cn.quavero.cubinote.data.WebserviceInputData;

public interface HttpModel {
    void printScrip(String content, String mbid, HttpResult httpResult);
    void authLogin(String guid, int mbid, boolean isAuth, HttpResult httpResult);
    void getAppVersionInfo(String versionName, HttpResult httpResult);
    void getPrintStatus(String[] printIds, HttpResult httpResult);
    void setDeviceBuzAndLed(Device device, HttpResult httpResult);
    void setDeviceBTState(Device device, HttpResult httpResult);
    void setDeviceBTPINCode(Device device, HttpResult httpResult);
    void tellDeviceUpdateSW(String deviceId, HttpResult httpResult);

    void commonRequest(WebserviceInputData.InputParameter parameter, HttpResult httpResult);

    void setDeviceLabel(String deviceId,int lableType, HttpResult httpResult);

    void getLabelHeight(String deviceId, HttpResult httpResult);

    void createEmailMapping(RequestEmailPrint requestEmailPrint, HttpResult httpResult);

    void modifyEmailMapping(RequestEmailPrint requestEmailPrint, HttpResult httpResult);

    void removeEmailMapping(RequestEmailPrint requestEmailPrint, HttpResult httpResult);

    void addWhiteEmail(RequestEmailPrint requestEmailPrint, HttpResult httpResult);

    void getWhiteList(RequestEmailPrint requestEmailPrint, HttpResult httpResult);

    void removeWhiteEmail(RequestEmailPrint requestEmailPrint, HttpResult httpResult);

    void getActiveDeviceList(RequestEmailPrint requestEmailPrint, HttpResult httpResult);
}
