/*
 * Writes a note bitmap off the UI thread to noteImage.png inside a folder under the activity's
 * external cache, and hands the file URI to a listener as a string. The optional dialog is shown
 * before the work starts and closed when the work finishes or is cancelled. The listener is called
 * only on a normal finish, and it receives null when the old file could not be replaced.
 */
package cn.quavero.cubinote.notebook;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import cn.quavero.cubinote.imageStudio.ImageUtil;

import java.io.File;

/**
 * Description ：笔记图片保存
 */

public class SaveNoteImageAsyncTask extends AsyncTask<Void, Void, String> {
    Activity mActivity;
    Bitmap mBitmap;
    int viewTopY;
    int viewButtomY;
    String mImageName;
    String path;
    private Dialog mDailog;

    /**
     * 构造准备方法
     *
     * @param mActivity
     *            Activity容器
     * @param imageName
     *            图片名称
     * @param dailog
     *            提示框
     */
    public SaveNoteImageAsyncTask(Activity mActivity, Bitmap mBitmap, float viewTopY, float viewButtomY, String path, String imageName, Dialog dailog) {
        this.mActivity = mActivity;
        this.mBitmap = mBitmap;
        this.mDailog = dailog;
        this.mImageName = imageName;
        this.path = path;
        this.viewTopY = (int) viewTopY;
        this.viewButtomY = (int) viewButtomY;

    }

    @Override
    protected void onPreExecute() {
        if (mDailog != null) {
            mDailog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        return doImage();
    }

    /**
     * 保存笔记图片到本地缓存
     */
    private String doImage() {
        Uri uri = null;
        // The folder and its parents are created when missing. Every run writes the same file
        // name, so an existing file is deleted first; if that delete fails, the URI stays null.
        File file = new File(mActivity.getExternalCacheDir(),path);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, "noteImage.png");
        if (!file.exists()) {
            ImageUtil.saveBitmapToPNGFile(mBitmap, file);
            uri = Uri.fromFile(file);
        } else {
            if (file.delete()) {
                ImageUtil.saveBitmapToPNGFile(mBitmap, file);
                uri = Uri.fromFile(file);
            }
        }
        // The result is the file URI string built by Uri.fromFile, or null when no write was
        // attempted.
        if (uri != null) {
            if (mBitmap != null && mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            return uri.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mDailog != null) {
            mDailog.cancel();
        }
        // Runs on the UI thread after doInBackground. With no listener set, the result is dropped.
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task only closes the dialog; the listener is not told.
        if (mDailog != null) {
            mDailog.cancel();
        }
    }

    private OnTaskReturnListener taskReturnListener;

    public void setOnTaskReturnListener(OnTaskReturnListener listener) {
        this.taskReturnListener = listener;
    }

    public interface OnTaskReturnListener {
        void returnResult(String result);
    }

}
