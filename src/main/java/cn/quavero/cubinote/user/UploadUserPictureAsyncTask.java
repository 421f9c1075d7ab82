/*
 * Sends a Base64 picture for the user's id off the UI thread, with an optional progress dialog
 * shown meanwhile. It turns the server's text reply into an int code and hands that code to the
 * listener on the UI thread.
 */
package cn.quavero.cubinote.user;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.webservice.WebService;

/**
 * Uploads the user's new picture, Base64 text, to the server (SaveUserinfoPicture). The listener
 * gets the server's code: positive on success, -13 when the server could not be reached, else a
 * failure. The caller fetches the user again afterwards for the new picture URL.
 */
public class UploadUserPictureAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "UploadUserPictureAsyncTask";

    private Context mContext;
    private GuGuUser mUser;
    private String picture;
    private Dialog mDailog;
    private OnTaskReturnListener taskReturnListener;

    public UploadUserPictureAsyncTask(Context context, GuGuUser user, String picture, Dialog dialog) {
        this.mContext = context;
        this.mUser = user;
        this.picture = picture;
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
        // The reply is text, not a number, so it is parsed below.
        String result = new WebService().saveUserPicture(picture, mUser.getUserId());
        CommonAPI.PrintLog(TAG, "saveUserPicture result=" + result);
        // Null means no reply, which is reported as the network error -13.
        if (result == null) {
            return WebService.ERROR_NET_EXCEPTION;
        }
        try {
            // The reply is trimmed first, so "1" with surrounding spaces or line breaks parses as
            // 1. Text such as "ok" is not a number and gives 0, a failure.
            return Integer.parseInt(result.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDailog != null) {
            mDailog.cancel();
        }
        // The listener runs after the dialog is cancelled; it is not called if the task was
        // cancelled.
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (mDailog != null) {
            mDailog.cancel();
        }
    }

    public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
        this.taskReturnListener = taskReturnListener;
    }

    public interface OnTaskReturnListener {
        void returnResult(int result);
    }
}
