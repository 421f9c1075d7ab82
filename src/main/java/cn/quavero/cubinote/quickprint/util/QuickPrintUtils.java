/*
 * Sets the template a device uses for one-click printing, and can restore the default.
 * setQuickPrint sends a common request with data type oneClickDeviceTemplate, carrying the current
 * user id, the template id and the given smartguid. It shows the optional dialog while loading and
 * dismisses it when the reply arrives. A reply with code 1 calls setSuccess; any other reply, or
 * none, calls setFailure. recoverDefaultTemplate fetches the user's template list without a dialog
 * and applies the first template, which is the row UserTemplateAdapter marks as default.
 */
package cn.quavero.cubinote.quickprint.util;

import android.app.Activity;
import android.app.Dialog;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.quickprint.databean.GetUserTemplateResult;
import cn.quavero.cubinote.quickprint.databean.TemplateInfo;
import cn.quavero.cubinote.quickprint.requesttask.GetUserTemplateTask;

import java.util.List;

public class QuickPrintUtils {
    /**
     * Request data type sent with every setQuickPrint call.
     */
    private static String dataTye = "oneClickDeviceTemplate";

    public static void setQuickPrint(final int templateID, final String smartguid, final Dialog dialog,
                                     final SetQuickPrintListener setQuickPrintListener) {
        WebserviceInputData inputData = new WebserviceInputData();
        WebserviceInputData.InputParameter parameter = inputData.new InputParameter();
        parameter.datatype = dataTye;
        // The user id comes from GlobalInfo's current user rather than from a parameter.
        parameter.userId = GlobalInfo.getInstance().getCurrentUser().getUserId();
        parameter.templateID = templateID;
        parameter.smartguid = smartguid;
        LogUtils.PrintQuickPrint("templateId--"+templateID+"smartGuid--"+smartguid+"userId--"+
                GlobalInfo.getInstance().getCurrentUser().getUserId());
        // loading shows the dialog and returnCommonResult dismisses it. Both are null-checked, so
        // a caller may pass no dialog, as recoverDefaultTemplate does.
        HttpPresenterImpl httpPresenter = new HttpPresenterImpl(new HttpViewCallBack.CommonRequest() {
            @Override
            public void returnCommonResult(WebserviceReturnData.DecryptionData data, int flag) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (data != null) {
                    LogUtils.PrintQuickPrint("result not null--");
                        // Only code 1 counts as success; every other code reports failure, just as
                        // a null reply does.
                        if (data.code == 1) {
                            setQuickPrintListener.setSuccess();
                        } else {
                            setQuickPrintListener.setFailure();
                        }
                } else {
                    LogUtils.PrintQuickPrint("result null--");
                    setQuickPrintListener.setFailure();
                }
            }

            @Override
            public void loading() {
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
        httpPresenter.commonRequest(parameter);
    }

    /**
     * Restores the default by applying the first template in the user's list again. The listener
     * is reached only when the fetch returns code 1 and a non-empty list.
     */
    public static void recoverDefaultTemplate(Activity activity, String smartGuid, SetQuickPrintListener setQuickPrintListener) {
        GetUserTemplateTask getUserTemplateTask = new GetUserTemplateTask(activity,
                GlobalInfo.getInstance().getCurrentUser().getUserId(), false);
        getUserTemplateTask.execute();
        getUserTemplateTask.setResultListener(new GetUserTemplateTask.ResultListener() {
            @Override
            public void getResult(GetUserTemplateResult getUserTemplateResult) {
                if (getUserTemplateResult != null && getUserTemplateResult.getCode() == 1) {
                    List<TemplateInfo> templateInfos = getUserTemplateResult.getTemplateList();
                    // An empty template list yields no template, so nothing is applied.
                    TemplateInfo templateInfo = templateInfos.isEmpty() ? null : templateInfos.get(0);
                    if (templateInfo != null) {
                        // no dialog is shown when restoring the default template
                        setQuickPrint(templateInfo.getTemplateId(), smartGuid, null,
                                setQuickPrintListener);
                    }
                }
            }

            // Network errors end the restore without calling the listener, so it receives neither
            // setSuccess nor setFailure.
            @Override
            public void netError() {
            }
        });
    }

    public interface SetQuickPrintListener {
        void setSuccess();

        void setFailure();
    }
}
