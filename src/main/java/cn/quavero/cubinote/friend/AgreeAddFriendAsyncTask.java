/*
 * Sends a friend-request acceptance message to the server off the main thread, showing the
 * optional dialog while it runs and closing it when the task ends or is cancelled. doInBackground
 * calls WebService.addFriend up to three times and stops at the first positive result. The last
 * result then goes to the listener given through setOnTaskReturnListener, which must be set before
 * the task finishes to receive it.
 */
package cn.quavero.cubinote.friend;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.webservice.WebService;

public class AgreeAddFriendAsyncTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext;
	private Dialog mDailog;
	String message = "";
	private static final String TAG = AgreeAddFriendAsyncTask.class
			.getSimpleName();
	private OnTaskReturnListener taskReturnListener;

	public AgreeAddFriendAsyncTask(Context context, String message,
                                   Dialog dialog) {
		this.mContext = context;
		this.mDailog = dialog;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		if (mDailog != null) {
			mDailog.show();
		}
		super.onPreExecute();
	}

	private int sendAddFriendMsg(String message) {
		WebService webService = new WebService();
		int result = webService.addFriend(message);
		CommonAPI.PrintLog(TAG, " AgreeAddFriend=" + result);
		return result;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		CommonAPI.PrintLog(TAG, "AgreeAddFriendAsyncTaskdoInBackground");
		CommonAPI.PrintLog(TAG, "message=" + message);
		int result = -1;
		// Results 0, 0 and 5 end on the third call with 5; three non-positive results return the
		// third one.
		for (int i = 0; i < 3; i++) {
			result = sendAddFriendMsg(message);
			if (result > 0) {
				break;
			}
		}
		return result;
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
