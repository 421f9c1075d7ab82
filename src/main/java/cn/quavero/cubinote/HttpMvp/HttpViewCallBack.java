/*
 * Groups the view-side callback interfaces, one per kind of request. Each interface pairs
 * loading(), which a presenter calls just before it sends its request, with one result method
 * called when the presenter relays the model's answer. A screen implements one of them and passes
 * itself to the matching HttpPresenterImpl constructor.
 */
package cn.quavero.cubinote.HttpMvp;

import cn.quavero.cubinote.data.AppVersionData;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.ResponseEmailPrint;
import cn.quavero.cubinote.data.WebserviceReturnData;

/**
 * The outer class only holds the nested interfaces.
 */
public class HttpViewCallBack {

    public interface GetAppVersionInfo {
        void returnAppVersionInfo(AppVersionData appVersionData, int code);

        /**
         * loading() is called before the request goes to the model, which lets a view show
         * progress before any result arrives.
         */
        void loading();
    }

    public interface GetPrintStatus {
        void returnPrintStatus(String status, int code);

        void loading();
    }

    public interface SetDeviceBuzAndLed {
        void returnDeviceBuzAndLed(WebserviceReturnData.DecryptionData decryptionData, int code);

        void loading();
    }

    public interface SetDeviceBTState {
        void returnDeviceBTState(WebserviceReturnData.DecryptionData decryptionData, int code);

        void loading();
    }

    public interface SetDeviceBTPINCode {
        void returnDeviceBTPINCode(WebserviceReturnData.DecryptionData decryptionData, int code);

        void loading();
    }

    public interface PrintScrip {
        void returnPrintScrip(WebserviceReturnData.DecryptionData decryptionData, int code);

        void loading();
    }

    public interface AuthLogin {
        /**
         * This result returns the autoLogin flag that the presenter receives with the result,
         * instead of a data object.
         */
        void returnAuthLogin(int code, boolean autoLogin);

        void loading();
    }

    public interface TellDeviceUpdateSW {
        /**
         * The software update result gives back a Device object along with the code.
         */
        void returnDeviceUpdateSW(Device device, int code);

        void loading();
    }

    public interface CommonRequest {
        void returnCommonResult(WebserviceReturnData.DecryptionData decryptionData, int code);

        void loading();
    }

    public interface SetLabelMode {
        void returnLabelModeResult(int code);

        void loading();
    }

    public interface GetLabelHeight {
        /**
         * The two ints are taken by position, so implementations should read the first as the code
         * and the second as the height.
         */
        void returnLabelHeight(int code, int height);

        void loading();
    }

    public interface CreateEmailMapping {
        void returnCreateResult(int code, ResponseEmailPrint responseEmailPrint);

        void loading();
    }

    public interface ModifyEmailMapping {
        void returnModifyResult(int code, ResponseEmailPrint responseEmailPrint);

        void loading();
    }

    public interface RemoveEmailMapping {
        /**
         * RemoveEmailMapping and RemoveWhiteEmail declare returnRemoveResult with the same
         * signature, so a class that implements both has one method that serves both results.
         */
        void returnRemoveResult(int code, ResponseEmailPrint responseEmailPrint);

        void loading();
    }

    public interface AddWhiteEmail {
        void returnAddResult(int code, ResponseEmailPrint responseEmailPrint);

        void loading();
    }

    public interface RemoveWhiteEmail {
        void returnRemoveResult(int code, ResponseEmailPrint responseEmailPrint);

        void loading();
    }

    public interface GetWhiteList {
        void returnWhiteListResult(int code, ResponseEmailPrint responseEmailPrint);

        void loading();
    }

    public interface GetActiveDeviceList {
        /**
         * This is the only result method named with a get prefix rather than return.
         */
        void getActiveDeviceListResult(int code, ResponseEmailPrint responseEmailPrint);

        void loading();
    }

}
