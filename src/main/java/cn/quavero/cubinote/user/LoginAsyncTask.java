/*
 * Runs the login call off the UI thread with an optional progress dialog around it. doInBackground
 * turns the reply into a result code. Only on success does it store the user, both on the device
 * and as GlobalInfo's current user, before onPostExecute hands the code to the listener on the UI
 * thread.
 */
package cn.quavero.cubinote.user;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.StartPageActivity;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.webservice.WebService;

/**
 * Logs in with the user's account (phone or email, by the user's type) and password. On success
 * the returned user, with the password kept, is saved and made the current user, and the listener
 * gets 1; -13 means the server could not be reached, 0 that the login was refused.
 */
public class LoginAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "LoginAsyncTask";

    private Context mContext;
    private GuGuUser mUser;
    private Dialog mDailog;
    private OnTaskReturnListener taskReturnListener;

    /**
     * No dialog is shown with this constructor.
     */
    public LoginAsyncTask(StartPageActivity activity, GuGuUser user) {
        this.mContext = activity;
        this.mUser = user;
    }

    public LoginAsyncTask(Context context, GuGuUser user, Dialog dialog) {
        this.mContext = context;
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
        // userCode, passwd and type come from the user the caller built. The reply is JSON text,
        // or null, or the network-error text.
        String json = new WebService().login(mUser.userCode, mUser.passwd, mContext, mUser.type);
        CommonAPI.PrintLog(TAG, "login result=" + json);
        // No reply, or the web service's network-error marker.
        if (json == null || WebService.ERROR_NET_EXCEPTION_STR.equals(json)) {
            return WebService.ERROR_NET_EXCEPTION;
        }
        // A refused login replies with the server's result text instead of a user.
        GuGuUser user = GuGuUser.jsonStrToObject(json, GuGuUser.class);
        // A parsed reply without a positive user id also counts as a refusal, so the current user
        // is left unchanged.
        if (user == null || user.getUserId() <= 0) {
            return 0;
        }
        // The reply carries no password; it is kept for the next automatic login.
        user.setPasswd(mUser.passwd);
        // Marks this as a normal account login before the user is saved.
        user.setOpenType(GuGuUser.LOGIN_NORMAL);
        // Saving and setting the current user happen on the worker thread before the listener
        // runs, so the listener can already read the new current user.
        user.saveUser(mContext);
        GlobalInfo.getInstance(mContext).setCurrentUser(user);
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDailog != null) {
            mDailog.cancel();
        }
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // After a cancel, only the dialog is closed; the listener is not called.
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
