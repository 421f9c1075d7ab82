/*
 * Pulls a user's push messages from the web service in the background, trying up to three times
 * until one call parses. Each message that has content and whose sender and receiver differ is
 * decoded and saved to the database. MessageManage then reloads its lists from the database, and
 * the result code reaches the listener once the optional dialog has closed.
 */
package cn.quavero.cubinote.device;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.data.MessageList;
import cn.quavero.cubinote.webservice.WebService;

public class GetMsgFromServerAsyncTask extends AsyncTask<Void, Void, Integer>{
	private static final String TAG = "GetMsgFromServerAsyncTask";

	private OnTaskReturnListener taskReturnListener;
	private Context mContext;
	private Dialog mDailog;
	private int userId;
	WebService webService;

	public GetMsgFromServerAsyncTask(Context context, int userId,
			 Dialog dialog) {
		mContext = context;
		this.userId = userId;
		mDailog = dialog;
	}
	
	public GetMsgFromServerAsyncTask(Context context, int userId){
		mContext = context;
		this.userId = userId;
	}
	
	@Override
	protected void onPreExecute() {
		if(mDailog != null)
		mDailog.show();
		super.onPreExecute();
	}

	
	private int getUserMsgList(){
		int result = 0;
		// The variable holds the message-list response, not devices; null means no response and
		// gives -13.
		String getDevices = new WebService().getPushMsg(userId);
		CommonAPI.PrintLog(TAG, " getUserMsgList="+getDevices);
		if (getDevices == null){
			result = -13;
		}
		else {
			MessageList mMessageList = MessageList.jsonStrToObject(getDevices,
					MessageList.class);

			if(mMessageList == null)
				result = -2;
			else {
				for(Message message : mMessageList.msgList){
					if(message.getMsgContent() == null){
						continue;
					}

					// A message whose sender and receiver are the same user is skipped and not
					// saved.
					if(message.getToUserID()==message.getUserID())
						continue;
					// Each '-' in the content is turned back into '+' before Base64 decoding, and
					// the decoded text replaces the original content before the message is saved.
					message.setMsgContent(CommonAPI.base64DecodeBuffer(message.getMsgContent().replace("-","+")));
					message.saveToDB(mContext);
				}
				// Success is reported even if every message was skipped.
				result = 1;
			}
		}
		return result;
	}
	
	
	@Override
	protected Integer doInBackground(Void... params) {
		CommonAPI.PrintLog(TAG, "GetMsgFromServerAsyncTask doInBackground");
		int result = 0;
		for(int i =0; i<3; i++){
			result = getUserMsgList();
			if(result>0)
				break;
		}

			// Runs after every attempt sequence, so the in-memory lists reflect the database even
			// when all three calls failed.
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
