/*
 * Declares the result methods that the model calls on a presenter once a request finishes, each
 * carrying a status code and, for most requests, a payload.
 */
package cn.quavero.cubinote.HttpMvp;

import cn.quavero.cubinote.data.AppVersionData;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.ResponseEmailPrint;
import cn.quavero.cubinote.data.WebserviceReturnData;

/**
 * HttpPresenterImpl implements this and relays each method to the matching view callback.
 */
public interface HttpResult {

    void returnAppVersionInfo(AppVersionData appVersionData, int code);

    void returnPrintStatus(String status, int code);

    void returnDeviceBuzAndLed(WebserviceReturnData.DecryptionData decryptionData, int code);

    void returnDeviceBTState(WebserviceReturnData.DecryptionData decryptionData, int code);

    void returnDeviceBTPINCode(WebserviceReturnData.DecryptionData decryptionData, int code);

    void returnPrintScrip(WebserviceReturnData.DecryptionData decryptionData, int code);

    /**
     * The login result carries a boolean next to the code instead of a data object.
     */
    void returnAuthLogin(int code, boolean autoLogin);

    void returnDeviceUpdateSW(Device device, int code);

    void returnCommonResult(WebserviceReturnData.DecryptionData decryptionData, int code);

    /**
     * The label mode result has no payload, only a code.
     */
    void returnLabelModeResult(int codw);

    /**
     * An implementation may name these two ints differently, but callers rely only on their
     * position.
     */
    void returnLabelHeight(int code, int height);

    /**
     * Email mapping, white list and active device results all share the ResponseEmailPrint payload
     * type.
     */
    void returnCreateMappingResult(int code, ResponseEmailPrint responseEmailPrint);

    void returnModifyMappingResult(int code, ResponseEmailPrint responseEmailPrint);

    void returnRemoveMappingResult(int code, ResponseEmailPrint responseEmailPrint);

    void addWhiteEmailResult(int code, ResponseEmailPrint responseEmailPrint);

    void removeWhiteEmailResult(int code, ResponseEmailPrint responseEmailPrint);

    void getWhiteListResult(int code, ResponseEmailPrint responseEmailPrint);

    void getActiveDeviceListResult(int code, ResponseEmailPrint responseEmailPrint);
}
