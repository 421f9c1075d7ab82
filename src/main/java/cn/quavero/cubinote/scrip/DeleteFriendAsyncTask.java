/*
 * Sends a delete-friend request for a user id and friend id on a background thread while an
 * optional dialog is shown. The WebService call's integer code is logged. After the dialog is
 * closed on the UI thread, the code goes to the listener if one was set. Cancellation closes the
 * dialog without notifying the listener.
 */
package cn.quavero.cubinote.scrip;

import android.app.Dialog;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.webservice.WebService;

public class DeleteFriendAsyncTask extends AsyncTask<Void, Void, Integer> {

    public interface OnTaskReturnListener {
        public void returnResult(int errorCode);
    }

    private Dialog mDailog;
    int userId;
    int friendId;

    public DeleteFriendAsyncTask(int userId, int friendId, Dialog rDailog) {
        this.mDailog = rDailog;
        this.userId = userId;
        this.friendId = friendId;
    }

    @Override
    protected void onPreExecute() {
        if (null != mDailog) {
            mDailog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The request runs synchronously on the worker thread, and its code is passed on
        // unchanged.
        int result = new WebService().deleteFriend(userId, friendId);
        CommonAPI.PrintLog("deleteFriend result= " + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != mDailog) {
            mDailog.cancel();
        }
        if(taskReturnListener != null){
            // The Integer result is unboxed here, so returnResult receives a plain int.
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (null != mDailog) {
            mDailog.cancel();
        }
    }

    private DeleteFriendAsyncTask.OnTaskReturnListener taskReturnListener;

    public void setOnTaskReturnListener(DeleteFriendAsyncTask.OnTaskReturnListener taskReturnListener) {
        this.taskReturnListener = taskReturnListener;
    }
}
