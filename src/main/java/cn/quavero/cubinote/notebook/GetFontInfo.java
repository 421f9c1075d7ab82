/*
 * Fetches the font information string from WebService on a background thread while showing the
 * given dialog. onPreExecute shows the dialog, doInBackground makes the call, and onPostExecute
 * cancels the dialog and passes the raw string to the listener. A null dialog or listener is
 * simply skipped, so the listener must be set before the task finishes for the result to be seen.
 */
package cn.quavero.cubinote.notebook;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.webservice.WebService;

public class GetFontInfo extends AsyncTask<Void, Void, String> {

    public interface OnTaskReturnListener {
        public void returnResult(String result);
    }
    private Context mContext;
    private Dialog mDailog;

    private OnTaskReturnListener taskReturnListener;

    public GetFontInfo(Context context,Dialog dialog){
        mContext = context ;
        mDailog = dialog;
    }

    @Override
    protected String doInBackground(Void... params) {
        return new WebService().getFontInfo();
    }

    @Override
    protected void onPreExecute() {
        if (mDailog!=null) mDailog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        if (mDailog!=null) mDailog.cancel();
        if (taskReturnListener!=null) taskReturnListener.returnResult(s);
    }

    public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener){
        this.taskReturnListener = taskReturnListener;
    }
}
