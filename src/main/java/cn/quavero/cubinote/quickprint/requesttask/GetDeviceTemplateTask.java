/*
 * Fetches a user's device template info on a background thread and, back on the UI thread, turns
 * the reply into a GetDeviceTemplateResult. A null or empty reply, or the string -13, is reported
 * through netError. Any other string is parsed from JSON and passed to getResult. No dialog is
 * shown, unlike the user-template tasks.
 */
package cn.quavero.cubinote.quickprint.requesttask;

import android.os.AsyncTask;

import cn.quavero.cubinote.quickprint.databean.GetDeviceTemplateResult;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.webservice.WebService;

public class GetDeviceTemplateTask extends AsyncTask<Void,Void,String>{

    private int userId;
    private ResultListener resultListener;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public GetDeviceTemplateTask(int userId) {
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        WebService webService = new WebService();
        return webService.getDeviceTemplateInfo(userId);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (StringUtils.isNullOrEmpty(s)) {
            resultListener.netError();
            return;
        }
        if (resultListener != null) {
            // The -13 reply is treated the same as an empty reply and is never handed to the JSON
            // parser.
            if (s.equals("-13")) {
                resultListener.netError();
            } else {
                GetDeviceTemplateResult result = GetDeviceTemplateResult.jsonStrToObject(s,
                        GetDeviceTemplateResult.class);
                resultListener.getResult(result);
            }
        }
    }

    /**
     * getResult receives the parsed object; netError covers both an empty reply and the -13 reply.
     */
    public interface ResultListener{
        void getResult(GetDeviceTemplateResult result);
        void netError();
    }
}
