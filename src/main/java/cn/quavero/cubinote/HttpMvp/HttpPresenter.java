/*
 * Presenter-side counterpart of HttpModel, offering the same operations without the HttpResult
 * parameter. Where results are delivered is left to the implementing class. commonRequest again
 * lets a caller send any prepared InputParameter.
 */
package cn.quavero.cubinote.HttpMvp;

import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.RequestEmailPrint;
import cn.quavero.cubinote.data.WebserviceInputData;

public interface HttpPresenter {

     /**
      * Takes the device id first and the content second, an order that differs from
      * HttpModel.printScrip(content, mbid), so an implementation must map the arguments
      * explicitly.
      */
     void printScrip(String deviceId, String content);
     void authLogin(String guid, int mbid, boolean isAuth);
     void getAppVersionInfo(String versionName);
     void getPrintStatus(String[] printIds);
     void setDeviceBuzAndLed(Device device);
     void setDeviceBTState(Device device);
     void setDeviceBTPINCode(Device device);
     void tellDeviceUpdateSW(String deviceId);



     void commonRequest(WebserviceInputData.InputParameter parameter);

     void setDeviceLabel(String deviceId,int lableType);

     void getLabelHeight(String deviceId);

     void createEmailMapping(RequestEmailPrint requestEmailPrint);

     void modifyEmailMapping(RequestEmailPrint requestEmailPrint);

     void removeEmailMapping(RequestEmailPrint requestEmailPrint);

     void addWhiteEmail(RequestEmailPrint requestEmailPrint);

     void getWhiteList(RequestEmailPrint requestEmailPrint);

     void removeWhiteEmail(RequestEmailPrint requestEmailPrint);

     void getActiveDeviceList(RequestEmailPrint requestEmailPrint);
}
