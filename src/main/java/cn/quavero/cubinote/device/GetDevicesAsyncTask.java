/*
 * Loads the device list for one user in the background, calling the web service up to three times
 * until a call succeeds. On success the devices go into the DevicesManage list and are saved to
 * preferences; if all attempts fail, the previously saved devices are loaded instead. Message
 * lists are then reloaded from the database, an optional dialog is shown before and cancelled
 * after, and the final code is handed to the listener.
 */
package cn.quavero.cubinote.device;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Devices;
import cn.quavero.cubinote.webservice.WebService;

public class GetDevicesAsyncTask extends AsyncTask<Void, Void, Integer>{
	private static final String TAG = "GetDevicesAsyncTask";

	private OnTaskReturnListener taskReturnListener;
	private Context mContext;
	private Dialog mDailog;
	private int userId;
	WebService webService;

	public GetDevicesAsyncTask(Context context, int userId,
			 Dialog dialog) {
		mContext = context;
		this.userId = userId;
		mDailog = dialog;
	}
	
	public GetDevicesAsyncTask(Context context, int userId){
		mContext = context;
		this.userId = userId;
	}
	
	@Override
	protected void onPreExecute() {
		if(mDailog != null)
		mDailog.show();
		super.onPreExecute();
	}

	
	/**
	 * Returns -13 when the service gives no response, -2 when the response cannot be parsed, and 1
	 * after the devices are stored. An empty device list is saved to preferences but leaves the
	 * in-memory list unchanged, because setDeviceList ignores empty input.
	 */
	private int getUserDevices(){
		int result = 0;
		String getDevices = new WebService().getDevicesByUserID(userId);
		CommonAPI.PrintLog(TAG, "getFriendsDevices getDevices="+getDevices);
		if (getDevices == null){
			result = -13;
		}
		else {
			Devices getDevicesResult = Devices.jsonStrToObject(getDevices,
					Devices.class);
						
			if(getDevicesResult == null)
				result = -2;
			else{
				DevicesManage.getInstance().setDeviceList(getDevicesResult.devices);
				getDevicesResult.save(mContext);
				CommonAPI.PrintLog(TAG, "GetDevicesAsyncTask 获取设备信息成功！");
				result =  1;
			}
		}
		
		return result;
	}
	
	
	@Override
	protected Integer doInBackground(Void... params) {
		CommonAPI.PrintLog(TAG, "GetDevicesAsyncTask doInBackground");
		int result = 0;
		// Only results above zero stop the retries, so there are at most three service calls.
		for(int i =0; i<3; i++){
			result = getUserDevices();
			if(result>0)
				break;
		}


		// Falls back to the last saved devices so the in-memory list is not left empty after a
		// failed fetch.
		if (result < 1) {
			Devices devices = Devices.getUserDevicesFromSharedPre(mContext);
			if (devices != null){
				DevicesManage.getInstance().setDeviceList(
						devices.devices);
			}

		}
			// Reloads the message lists whether or not the fetch succeeded.
			MessageManage.getInstance().loadDataFromDB(mContext);
			return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mDailog != null)
		mDailog.cancel();
		if (taskReturnListener != null) {
			taskReturnListener.returnResult(result);
		}
	}

	/**
	 * When the task is cancelled onPostExecute does not run, so the dialog is closed here.
	 */
	@Override
	protected void onCancelled() {
		if(mDailog != null)
		mDailog.cancel();
	}

	public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
		this.taskReturnListener = taskReturnListener;
	}

	public interface OnTaskReturnListener{
		public void returnResult(int result);
	}
}
