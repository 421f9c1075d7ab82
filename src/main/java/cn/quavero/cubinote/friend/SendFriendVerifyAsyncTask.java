/*
 * Follows the same life cycle as the search task: the dialog is shown first, sendAddFriendMsg
 * blocks on the worker thread, then the dialog is closed and the integer code goes to the listener
 * on the main thread. message must already be the JSON text, and this class sends it unchanged.
 */
package cn.quavero.cubinote.friend;

import android.app.Dialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.webservice.WebService;

/**
 * Sends a friend request, a Message as JSON, to the other user (SendAddFriendMsg). The listener
 * gets the server's code as it is (0 or 8 sent, 99 no such user, 40 or 48 user logged in
 * elsewhere), or -1 when the request failed.
 */
public class SendFriendVerifyAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "SendFriendVerifyAsyncTask";

    private FragmentActivity mActivity;
    private String message;
    private Dialog mDailog;
    private OnTaskReturnListener taskReturnListener;

    public SendFriendVerifyAsyncTask(FragmentActivity activity, String message, Dialog dialog) {
        this.mActivity = activity;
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
        // The int is autoboxed into the Integer result, so onPostExecute never receives null from
        // this path.
        int result = new WebService().sendAddFriendMsg(message);
        CommonAPI.PrintLog(TAG, "sendAddFriendMsg result=" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDailog != null) {
            mDailog.cancel();
        }
        if (taskReturnListener != null) {
            // returnResult takes an int, so the Integer is unboxed here.
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled send closes the dialog but never calls the listener, so the caller learns
        // nothing about the outcome.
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
