/*
 * Sends a single unbind request for a device and user id in the background, showing an optional
 * dialog while it runs, and passes the service's integer result unchanged to the listener on the
 * UI thread.
 */
package cn.quavero.cubinote.device;

import android.app.Dialog;
import android.os.AsyncTask;

import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.webservice.WebService;

public class UnbindDeviceAsyncTask extends AsyncTask<Void, Void, Integer> {
	private OnTaskReturnListener taskReturnListener;

	GuGuUser mUser;
	String deviceID;
	private Dialog mDailog;

	public UnbindDeviceAsyncTask(String deviceID,GuGuUser user,
			Dialog dialog) {
		mUser = user;
		mDailog = dialog;
		this.deviceID = deviceID;
	}

	@Override
	protected void onPreExecute() {
		if (mDailog != null)
			mDailog.show();
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The user passed to the constructor must be non-null, as its id is read here on the
		// background thread.
		return new WebService().unbindDevice(mUser.getUserId(),
					deviceID);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mDailog != null)
			mDailog.cancel();
		if (taskReturnListener != null) {
			taskReturnListener.returnResult(result);
		}
	}

	/**
	 * Closes the dialog on cancellation, since onPostExecute is then skipped.
	 */
	@Override
	protected void onCancelled() {
		if (mDailog != null)
			mDailog.cancel();
	}

	public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
		this.taskReturnListener = taskReturnListener;
	}

	public interface OnTaskReturnListener {
		public void returnResult(int result);
	}
}
