/*
 * Loads a user's template list as a single page (page 1, up to 100 entries) on a background
 * thread, optionally covering the activity with a loading dialog. onPreExecute shows the dialog
 * only when isShowDialog is true. doInBackground calls WebService.getTemplateListInfo, and
 * onPostExecute dismisses any dialog before reporting. Empty replies and the -13 reply go to
 * netError; anything else is parsed into a GetUserTemplateResult and passed to getResult.
 */
package cn.quavero.cubinote.quickprint.requesttask;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.quickprint.databean.GetUserTemplateResult;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.webservice.WebService;

public class GetUserTemplateTask extends AsyncTask<Void,Void,String>{

    private int userId;
    private Activity activity;
    private Dialog mDailog;
    private ResultListener resultListener;
    /**
     * Fixed at the first page with a size of 100, and nothing changes them, so templates beyond
     * the 100th are never requested.
     */
    private int page = 1;
    private int pageSize = 100;
    /**
     * When false, QuickPrintUtils.recoverDefaultTemplate can fetch the list silently; mDailog then
     * stays null and nothing is dismissed.
     */
    private boolean isShowDialog;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public GetUserTemplateTask(Activity activity, int userId, boolean isShowDialog) {
        this.activity = activity;
        this.userId = userId;
        this.isShowDialog = isShowDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isShowDialog) {
            mDailog = CustomDailogFactory.showLoadingDialog(activity);
            mDailog.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        WebService webService = new WebService();
        return webService.getTemplateListInfo(userId,page, pageSize);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Dismissed before any callback, so the dialog is gone even when the reply is reported as
        // a network error.
        if (mDailog != null) {
            mDailog.dismiss();
        }
        if (StringUtils.isNullOrEmpty(s)) {
            resultListener.netError();
            return;
        }
        if (resultListener != null) {
            if (s.equals("-13")) {
                resultListener.netError();
            } else {
                GetUserTemplateResult result = GetUserTemplateResult.jsonStrToObject(s,
                        GetUserTemplateResult.class);
                resultListener.getResult(result);
            }
        }
    }

    public interface ResultListener{
        void getResult(GetUserTemplateResult result);
        void netError();
    }
}
