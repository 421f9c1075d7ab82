/*
 * Runs one profile property change off the UI thread, with an optional progress dialog shown
 * meanwhile. doInBackground sends the user id, property name and value. onPostExecute cancels the
 * dialog and gives the listener the code; nothing here updates the user object.
 */
package cn.quavero.cubinote.user;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.webservice.WebService;

/**
 * Sets one property of the user's profile on the server (ModifyUserInfo), e.g. "userName" or
 * "sex". The listener gets the server's code: positive on success, 0 on failure, -13 on a network
 * error. The callers change their local copy of the user themselves on success.
 */
public class ModifyUserInfoAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "ModifyUserInfoAsyncTask";

    private Context mContext;
    /**
     * Only the user id is read from it.
     */
    private GuGuUser mUser;
    private String property;
    private String value;
    private Dialog mDailog;
    private OnTaskReturnListener taskReturnListener;

    public ModifyUserInfoAsyncTask(Context context, GuGuUser user, String property, String value,
                                   Dialog dialog) {
        this.mContext = context;
        this.mUser = user;
        this.property = property;
        // Sent as given, e.g. property "sex" with its new value; no check is made here.
        this.value = value;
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
        int result = new WebService().modifyUserInfo(mUser.getUserId(), property, value);
        CommonAPI.PrintLog(TAG, "modifyUserInfo " + property + " result=" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDailog != null) {
            mDailog.cancel();
        }
        // The listener runs on the UI thread after the dialog is gone, so it can update the local
        // user and the screen.
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task only closes the dialog; the listener is not told.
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
