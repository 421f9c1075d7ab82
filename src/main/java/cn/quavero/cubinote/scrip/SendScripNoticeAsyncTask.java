/*
 * Sends one notice text to the server and shows the optional dialog only for as long as the
 * request runs. The dialog is shown before the work begins and closed both on finish and on
 * cancel. The call itself runs on the worker thread. No listener exists, so callers cannot see the
 * result.
 */
package cn.quavero.cubinote.scrip;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.webservice.WebService;

/**
 * Tells a friend that a note was sent to their printer: sends the notice, a Message as JSON, to
 * the server (SendNoticeMsg), which pushes it to the friend. The result is only logged.
 */
public class SendScripNoticeAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "SendScripNoticeAsyncTask";

    private Context mContext;
    private String message;
    private Dialog mDailog;

    public SendScripNoticeAsyncTask(Context context, String message, Dialog dialog) {
        this.mContext = context;
        this.message = message;
        this.mDailog = dialog;
    }

    @Override
    protected void onPreExecute() {
        if (mDailog != null) {
            mDailog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Runs on the background thread; the code returned is only written to the log.
        int result = new WebService().sendNoticeMsg(message);
        CommonAPI.PrintLog(TAG, "sendNoticeMsg result=" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDailog != null) {
            mDailog.cancel();
        }
    }

    @Override
    protected void onCancelled() {
        // Cancelling also closes the dialog, because onPostExecute does not run after a cancel.
        if (mDailog != null) {
            mDailog.cancel();
        }
    }
}
