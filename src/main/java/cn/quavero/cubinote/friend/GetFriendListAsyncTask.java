/*
 * Fetches the user's friends and their devices from WebService on a background thread, trying up
 * to three times. When every attempt yields null, it falls back to
 * FriendsDevices.getFriendsDevicesFromSharedPre. Whatever it finds is written into FriendsManage
 * before the result reaches the listener on the main thread, and an optional dialog is shown while
 * the task runs.
 */
package cn.quavero.cubinote.friend;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.FriendsDevices;
import cn.quavero.cubinote.webservice.WebService;

public class GetFriendListAsyncTask extends AsyncTask<Void, Void, FriendsDevices> {
	private static final String TAG=GetFriendListAsyncTask.class.getSimpleName();

	private Context mContext;
	private int userId;
	private Dialog mDailog;

	public GetFriendListAsyncTask(Context context, int user_Id, Dialog dailog) {
		this.mContext = context;
		this.userId = user_Id;
		this.mDailog = dailog;
	}

	@Override
	protected void onPreExecute() {
		if (mDailog != null)
			mDailog.show();

		super.onPreExecute();
	}

	/**
	 * A successful parse also replaces both FriendsManage lists and calls save on the result with
	 * the task's context.
	 */
	private FriendsDevices getFriendsDevices() {
		WebService mWebService = new WebService();
		String jsonData = mWebService.getFriends(userId);
		CommonAPI.PrintLog(TAG,"FriendsDevices=" + jsonData);
		FriendsDevices mFriendsDevices = FriendsDevices.jsonStrToFriendsDevices(jsonData);
		if (mFriendsDevices != null) {
			FriendsManage.getInstance().setFriendList(mFriendsDevices.users);
			FriendsManage.getInstance().setFriendDeviceList(mFriendsDevices.devices);
			mFriendsDevices.save(mContext);
		}
		return mFriendsDevices;
	}

	@Override
	protected FriendsDevices doInBackground(Void... arg0) {
		FriendsDevices mFriendsDevices = null;
		CommonAPI.PrintLog(TAG,"GetFriendListAsyncTask doInBackground userId=" + userId);
		int times = 0;
		// times is compared before it is incremented, so the loop runs with times 0, 1 and 2. That
		// allows at most three calls, and the loop stops early at the first non-null result.
		while (times++ < 3) {
			mFriendsDevices = getFriendsDevices();
			if (mFriendsDevices != null) {
				break;
			}
		}
		if (mFriendsDevices == null) {
			mFriendsDevices = FriendsDevices.getFriendsDevicesFromSharedPre(mContext);
			if (mFriendsDevices != null) {
				FriendsManage.getInstance().setFriendList(mFriendsDevices.users);
				FriendsManage.getInstance().setFriendDeviceList(mFriendsDevices.devices);
			}
		}
		return mFriendsDevices;
	}

	@Override
	protected void onPostExecute(FriendsDevices friendsData) {
		if (mDailog != null)
			mDailog.cancel();

		// Without a listener the result is dropped, but FriendsManage has already been updated in
		// the background.
		if (taskReturnListener != null) {
			taskReturnListener.returnResult(friendsData);
		}
	}

	@Override
	protected void onCancelled() {
		if (mDailog != null)
			mDailog.cancel();
	}

	private OnTaskReturnListener taskReturnListener;

	public void setOnTaskReturnListener(OnTaskReturnListener mTaskReturnListener) {
		this.taskReturnListener = mTaskReturnListener;
	}

	public interface OnTaskReturnListener {
		void returnResult(FriendsDevices jsonStr);
	}
}
