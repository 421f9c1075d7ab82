/*
 * Runs the account creation off the UI thread between showing and cancelling an optional progress
 * dialog. It then gives the web service's code to the listener on the UI thread.
 */
package cn.quavero.cubinote.user;

import android.app.Dialog;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.emailbind.RegisterActivity;
import cn.quavero.cubinote.webservice.WebService;

/**
 * Creates an account (AddUser) from the user's name, password and account (email). The listener
 * gets WebService.addUser's code: the new user id when positive, -1 when the account exists, 0 on
 * any other failure (also when the server can't be reached: the web service answers 0 then).
 */
public class RegisterAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "RegisterAsyncTask";

    private RegisterActivity mActivity;
    private GuGuUser mUser;
    private Dialog mDailog;
    private OnTaskReturnListener taskReturnListener;

    public RegisterAsyncTask(RegisterActivity activity, GuGuUser user, Dialog dialog) {
        this.mActivity = activity;
        this.mUser = user;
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
        // The argument order is name, password, then userCode as the account. Swapping two of
        // these Strings would still compile.
        int result = new WebService().addUser(mUser.userName, mUser.passwd, mUser.userCode);
        CommonAPI.PrintLog(TAG, "addUser result=" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDailog != null) {
            mDailog.cancel();
        }
        // This runs on the UI thread; a positive code is the new user's id, which the listener can
        // use directly.
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task closes the dialog and never reaches the listener.
        if (mDailog != null) {
            mDailog.cancel();
        }
    }

    /**
     * Set before execute; a null listener drops the code.
     */
    public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
        this.taskReturnListener = taskReturnListener;
    }

    public interface OnTaskReturnListener {
        void returnResult(int result);
    }
}
