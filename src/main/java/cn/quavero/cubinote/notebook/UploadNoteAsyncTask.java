/*
 * Uploads a bitmap as a notebook entry in the background. The bitmap is shrunk, turned into a
 * mirrored byte array and base64-encoded, then sent with the current user's id and the current
 * time in milliseconds as a string. An optional dialog is shown before the work and cancelled when
 * it ends or is cancelled. The integer result goes to the listener given through
 * setOnTaskReturnListener.
 */
package cn.quavero.cubinote.notebook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.imageStudio.BitmapConvertor;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.webservice.WebService;

public class UploadNoteAsyncTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext;
    private Dialog mDailog;
    String base64Image;
    Bitmap mBitmap;
    private OnTaskReturnListener taskReturnListener;

    public UploadNoteAsyncTask(Context context, Bitmap bmp, Dialog dailog) {
        mContext = context;
        mBitmap = bmp;
        mDailog = dailog;
    }

    @Override
    protected void onPreExecute() {

        if (mDailog != null)
            mDailog.show();

        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays -1 when encoding yields an empty string or any step throws; otherwise it holds
        // uploadNotebook's return value.
        int result = -1;
        try {
            //compress image
            mBitmap = ImageUtil.compressBitmapWithDefaultWidth(mBitmap);
            byte[] bitmapArray = new BitmapConvertor().getBitmapArrayMirror(mBitmap);
            String base64 = CommonAPI.base64EncodeBuffer(bitmapArray);
            base64Image = base64;

            if (base64Image != null && base64Image.length() > 0) {
                result = new WebService().uploadNotebook(GlobalInfo
                        .getInstance().getCurrentUser().getUserId(), base64Image, System.currentTimeMillis() + "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDailog != null)
            mDailog.cancel();

        // The result is delivered only if a listener was set; onCancelled delivers nothing.
        if(taskReturnListener != null){
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {

        if (mDailog != null)
            mDailog.cancel();
    }

    public void setOnTaskReturnListener(OnTaskReturnListener onTaskReturnListener){
        taskReturnListener = onTaskReturnListener;
    }

    public interface OnTaskReturnListener{
        void returnResult(Integer integer);
    }
}
