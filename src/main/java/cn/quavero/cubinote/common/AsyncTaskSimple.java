/*
 * Runs one web-service call off the UI thread and hands its raw string result back. The
 * constructor stores the method name and data and may create a loading dialog. onPreExecute shows
 * that dialog, doInBackground passes both strings to WebService.webServiceSimple, and
 * onPostExecute dismisses the dialog before calling the listener. The listener must be set before
 * the task finishes, or the result is dropped. Cancelling only dismisses the dialog.
 */
package cn.quavero.cubinote.common;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.webservice.WebService;

public class AsyncTaskSimple extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private Dialog mDialog;
	private String methodName;
	private String mData;
	private Boolean noLoading;
	private OnSimpleTaskReturnListener onSimpleTaskReturnListener;
	public AsyncTaskSimple(Context context, String methodName, String data) {
		super();
		this.mContext = context;
		this.methodName = methodName;
		this.mData = data;
		mDialog = CustomDailogFactory.showLoadingDialog(context);
	}


	/**
	 * With noLoading true, or with a null context, no dialog is created, so every later dialog
	 * check is skipped.
	 */
	public AsyncTaskSimple(Context context, String methodName, String data, Boolean noLoading) {
		super();
		this.mContext = context;
		this.methodName = methodName;
		this.mData = data;
		this.noLoading = noLoading;
		if (!this.noLoading&&context!=null)
			mDialog = CustomDailogFactory.showLoadingDialog(context);
	}

	@Override
	protected void onPreExecute() {
		if (mDialog != null&&mContext!=null) {
			mDialog.show();
		}
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(Void... arg0) {

		// A new WebService is built for each run, and its return value becomes onPostExecute's
		// result.
		return new WebService().webServiceSimple(methodName, mData);
	}

	@Override
	protected void onPostExecute(String result) {

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		// The listener gets every result, including null and "-13", and runs before the
		// network-error toast.
		if (onSimpleTaskReturnListener!=null){
			onSimpleTaskReturnListener.returnResult(result);
		}
		// "-13" is the network exception result code
		if(result!=null&&result.compareTo("-13")==0&&mContext!=null) {
			// With a null context (four-argument constructor) no toast is shown.
			CommonAPI.getInstance().showToastMsg(mContext, mContext.getString(R.string.error_network_exception));
		}

	}



	@Override
	protected void onCancelled() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	public interface OnSimpleTaskReturnListener {
		void returnResult(String result);
	}

	public void setOnTaskReturnListener(OnSimpleTaskReturnListener onTaskReturnListener){
		this.onSimpleTaskReturnListener = onTaskReturnListener;
	}
}
