/*
 * Deletes one template by id on a background thread through WebService.deleteTemplate, while a
 * loading dialog covers the activity. onPreExecute creates and shows the dialog, doInBackground
 * makes the network call, and onPostExecute dismisses the dialog. onPostExecute then hands the
 * integer result to the ResultListener, if one was set before the task finished.
 */
package cn.quavero.cubinote.quickprint.requesttask;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.webservice.WebService;

public class DeleteUserTemplateTask extends AsyncTask<Void,Void,Integer>{

    private Activity activity;
    private Dialog mDailog;
    private int templateId;
    private ResultListener resultListener;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public DeleteUserTemplateTask(Activity activity, int templateId) {
        this.activity = activity;
        this.templateId = templateId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created on the UI thread before doInBackground starts, so onPostExecute can dismiss it.
        mDailog = CustomDailogFactory.showLoadingDialog(activity);
        mDailog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        WebService webService = new WebService();
        return webService.deleteTemplate(templateId);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (mDailog != null) {
            mDailog.dismiss();
        }
        if (resultListener != null) {
            resultListener.getResult(result);
        }
    }

    /**
     * Receives the code from WebService.deleteTemplate unchanged; the caller decides what each
     * code means.
     */
    public interface ResultListener{
        void getResult(int resultCode);
    }
}
