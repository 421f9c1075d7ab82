/*
 * Builds an ImageObject from a bitmap off the UI thread while an optional dialog is shown.
 * onPreExecute shows the dialog, and doInBackground constructs the ImageObject, yielding null if
 * that throws. onPostExecute then closes the dialog and passes the result to the listener;
 * cancellation only closes the dialog. The listener must be set before the task finishes, because
 * onPostExecute reads it at that point.
 */
package cn.quavero.cubinote.scrip;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.quavero.cubinote.data.ImageObject;

public class ConvertImageAsyncTask extends AsyncTask<Void, Void, ImageObject> {

    public interface OnTaskReturnListener{
   		public void returnResult(ImageObject result);
    }

    private Context mContext;

    String base64Image;

    private Dialog mDailog;

    Bitmap mBitmap;

    public ConvertImageAsyncTask(Context rContext, Bitmap src, Dialog rDailog) {
        this.mContext = rContext;
        this.mBitmap = src;
        this.mDailog = rDailog;
    }

    @Override
    protected void onPreExecute() {
        if (null != mDailog) {
            mDailog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected ImageObject doInBackground(Void... params) {
        ImageObject imageObject = null;
        try {
            // Any exception is caught and printed, so listeners must handle a null result.
            imageObject = new ImageObject(mBitmap, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageObject;
    }

    @Override
    protected void onPostExecute(ImageObject result) {
        if (null != mDailog) {
            mDailog.cancel();
        }
        if(taskReturnListener != null){
        	taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (null != mDailog) {
            mDailog.cancel();
        }
    }

    private OnTaskReturnListener taskReturnListener;

    public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
		this.taskReturnListener = taskReturnListener;
	}
}
