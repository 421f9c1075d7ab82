/*
 * Static helpers around Firebase messaging: sending the user's FCM token to the backend,
 * cancelling the app's notifications, and opening the screen that a notification points to.
 * mainToNotificationIntent reads the public, mutable toIntentType. It starts the activity that
 * matches it and then resets it to 0, so the same target is not opened twice.
 */
package cn.quavero.cubinote.firebase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenter;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.friend.AddFriendActivity;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.scrip.ScripSecretaryActivity;

/**
 * 该类用于处理与firebase相关的操作，如上传firebasetoken，返回等
 */
public class FcmUtil {

    public static int toFriendNotice = 1;

    public static int toScripNotice = 2;

    /**
     * 0 matches neither toFriendNotice nor toScripNotice, so while it holds,
     * mainToNotificationIntent opens nothing.
     */
    public static int toIntentType = 0;

    //更新firebace后台userfcmtoken
    public static void uploadFireBaseToken(Activity activity, final String accessToken, final ReturnDeleteToken returnDeleteToken) {
        WebserviceInputData webserviceInputData = new WebserviceInputData();
        WebserviceInputData.InputParameter inputParameter = webserviceInputData.new InputParameter();
        inputParameter.datatype = "modifyUserFcmToken";
        inputParameter.ggNumber = Integer.valueOf(GlobalInfo.getInstance().getCurrentUser().getGgNumber());
        inputParameter.accessToken = accessToken;
        // The dialog is shown only through loading(), and the callback dismisses it before
        // anything else.
        final Dialog loading = CustomDailogFactory.showLoadingDialog(activity);
        HttpPresenter requestPresenter = new HttpPresenterImpl(new HttpViewCallBack.CommonRequest(){
            @Override
            public void returnCommonResult(WebserviceReturnData.DecryptionData decryptionData, int code) {
                loading.dismiss();
                if(decryptionData != null){
                    if(decryptionData.code == 1){
                        LogUtils.PrintFireBaseMessage("upload success!"
                                + "gugunumber--" + GlobalInfo.getInstance().getCurrentUser().getGgNumber());
                    }else {
                        LogUtils.PrintFireBaseMessage("upload failed!");
                    }
                }else {
                    LogUtils.PrintFireBaseMessage("upload failed!result null");
                }
                // Clearing the token (an empty one) reports its outcome; the upload of a non-empty
                // token never calls back, so returnDeleteToken may be null in that case only.
                if(StringUtils.isNullOrEmpty(accessToken)){
                    returnDeleteToken.returnDelete(decryptionData != null && decryptionData.code == 1);
                }
            }

            @Override
            public void loading() {
                loading.show();
            }
        });
        requestPresenter.commonRequest(inputParameter);

    }

    public static void clearNotification(){
        // Nothing is cancelled while the service has no notification manager.
        if(MyFireBaseMessageService.getNotifManager() != null){
            MyFireBaseMessageService.getNotifManager().cancel(19920527);
            MyFireBaseMessageService.getNotifManager().cancel(19920528);
            MyFireBaseMessageService.getNotifManager().cancel(19920529);
            // Notification channels exist only from Android O onward, so the channel is deleted
            // only on those versions.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                MyFireBaseMessageService.getNotifManager().deleteNotificationChannel("cn.quavero.cubinote");
            }
        }
    }

    public static void mainToNotificationIntent(Context context){
        // Notifications are cleared on every call, even when no activity is opened.
        clearNotification();
        Intent intent = null;
        // Friend notices open AddFriendActivity with fragmentNumber 3 in the extras; scrip notices
        // open ScripSecretaryActivity.
        if(toIntentType == toFriendNotice){
            intent = new Intent(context, AddFriendActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("fragmentNumber", 3);
            intent.putExtras(bundle);
        }else if(toIntentType == toScripNotice){
            intent = new Intent(context, ScripSecretaryActivity.class);
        }
        // toIntentType is reset only when an activity starts, so any value other than the two
        // constants stays as it is.
        if(intent != null){
            toIntentType = 0;
            context.startActivity(intent);
        }
    }

    /**
     * Receives true only when the decoded reply is non-null and its code is 1.
     */
    public interface ReturnDeleteToken{
        void returnDelete(boolean isReturnDelete);
    }
}
