/*
 * Fetches a string from a URL off the main thread through CommonAPI.getStringByUrl and hands it to
 * a listener on the main thread, optionally behind a loading dialog. The dialog is built in the
 * constructor, shown in onPreExecute, and cancelled in onPostExecute or onCancelled. The listener
 * must be set before the task finishes for it to get the result. A result of "-13" also shows a
 * network error toast.
 */
package cn.quavero.cubinote.common;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.R;

public class GetWebStringAsyncTask extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private String webUrl;
    private Dialog mDialog;
    private Boolean isShowLoading;

    // Always shows the loading dialog; the third argument is not used
    public GetWebStringAsyncTask(Context context, String url, String unused) {
        mContext = context;
        webUrl = url;
        this.mDialog = CustomDailogFactory.showLoadingDialog(context);
    }

    public GetWebStringAsyncTask(Context context, String url, Boolean showLoading) {
        mContext = context;
        webUrl = url;
        isShowLoading = showLoading;
        // mDialog stays null unless loading was requested with a non-null context, and the show
        // and cancel calls below then skip it.
        if (isShowLoading && context != null)
            this.mDialog = CustomDailogFactory.showLoadingDialog(context);
    }

    @Override
    protected void onPreExecute() {
        if (mDialog != null && mContext != null)
            mDialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        return CommonAPI.getStringByUrl(webUrl);
    }

    @Override
    protected void onPostExecute(String s) {
        if (mDialog != null && mDialog.isShowing())
            mDialog.cancel();
        // The listener receives every result, including null, before the toast check runs.
        if (onSimpleTaskReturnListener != null)
            onSimpleTaskReturnListener.returnResult(s);
        // compareTo returning 0 means an exact match with "-13".
        if (s != null && s.compareTo("-13") == 0 && mContext != null) {
            CommonAPI.getInstance().showToastMsg(mContext, mContext.getString(R.string.error_network_exception));
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task only dismisses the dialog, and the listener is never called.
        if (mDialog != null && mDialog.isShowing())
            mDialog.cancel();
    }

    private OnSimpleTaskReturnListener onSimpleTaskReturnListener;

    public interface OnSimpleTaskReturnListener {
        void returnResult(String data);
    }

    public void setOnTaskReturnListener(OnSimpleTaskReturnListener onSimpleTaskReturnListener) {
        this.onSimpleTaskReturnListener = onSimpleTaskReturnListener;
    }
}
