/*
 * Sends the password change request on a worker thread. It shows the optional dialog only while
 * the request runs, then hands the server's code to the listener. The old password is read from
 * the user object and not from the caller, so that field must hold the current password when the
 * task starts.
 */
package cn.quavero.cubinote.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.webservice.WebService;

/**
 * Changes the user's password from the old one (held in the user's passwd) to a new one
 * (ResetPassWordByPassWord). The listener gets the server's code: positive on success, -1 no such
 * user, -2 wrong old password, -13 network error, else a failure.
 */
public class ModifyPasswdAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "ModifyPasswdAsyncTask";

    private Context mContext;
    private GuGuUser mUser;
    private String newPasswd;
    private Dialog mDailog;
    private OnTaskReturnListener taskReturnListener;

    public ModifyPasswdAsyncTask(Context context, GuGuUser user, String newPasswd, Dialog dialog) {
        this.mContext = context;
        this.mUser = user;
        this.newPasswd = newPasswd;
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
        // The user id and the stored passwd are read here, on the worker thread, when the task
        // runs, not when it is built.
        int result = new WebService().modifyPassWord(mUser.getUserId(), mUser.passwd, newPasswd);
        CommonAPI.PrintLog(TAG, "modifyPassWord result=" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The dialog is closed before the listener runs, so the listener can open its own dialog
        // or leave the screen.
        if (mDailog != null) {
            mDailog.cancel();
        }
        // The listener is optional; if none is set, the code is only logged and then dropped.
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // After a cancel only the dialog is closed; the listener never hears about it.
        if (mDailog != null) {
            mDailog.cancel();
        }
    }

    /**
     * Set it before calling execute; a listener set after the task has finished never gets the
     * result.
     */
    public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
        this.taskReturnListener = taskReturnListener;
    }

    public interface OnTaskReturnListener {
        void returnResult(int result);
    }
}
