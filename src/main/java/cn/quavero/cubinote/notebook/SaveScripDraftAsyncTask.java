/*
 * In the background, saves a draft's JSON to the database through the shared EditingScrip instance
 * and then writes a cropped, compressed JPG thumbnail. The new draft id goes to a listener. The
 * database step runs first and sets saveDraftFlag on GlobalInfo before anything else. The dialog
 * is shown before the work and closed on finish or cancel.
 */
package cn.quavero.cubinote.notebook;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.imageStudio.ImageUtil;

/**
 * Description ：保存笔记草稿及缩略图
 */

public class SaveScripDraftAsyncTask extends AsyncTask<Void, Void, Long> {
    Activity mActivity;
    Bitmap mBitmap;
    int viewTopY;
    int viewButtomY;
    String strTime;
    String draftJson;
    private Dialog mDailog;

    /**
     * 构造准备方法
     *
     * @param mActivity
     *            Activity容器
     * @param draftJson
     *            草稿JSON内容
     * @param strTime
     *            缩略图名称
     * @param dailog
     *            提示框
     */
    public SaveScripDraftAsyncTask(Activity mActivity, Bitmap mBitmap, float viewTopY, float viewButtomY, String draftJson, String strTime, Dialog dailog) {
        this.mActivity = mActivity;
        this.mBitmap = mBitmap;
        this.mDailog = dailog;
        this.strTime = strTime;
        this.draftJson = draftJson;
        // The float bounds are cast to int, dropping any fraction, because croppedBitmap takes
        // whole rows.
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
    protected Long doInBackground(Void... params) {
        // The id starts at -1 and stays -1 when the JSON is empty or the database step throws. An
        // exception in the thumbnail step still returns the id already saved.
        long draftId = -1;
        try {
            draftId = saveDraftDb();
            saveThumb();
            return draftId;
        } catch (Exception e) {
            e.printStackTrace();
            return draftId;
        }
    }

    /**
     * 保存草稿缩略图到本地缓存
     */

    private void saveThumb() {
        // Crops to the rows between the top and bottom values and passes the result through
        // compressBitmapWithDefaultWidth. It is then saved as a JPG named strTime under
        // quavero_imag/draft/thumb.
        mBitmap = new NotebookUtil(mActivity).croppedBitmap(mBitmap, viewTopY, viewButtomY);
        mBitmap = ImageUtil.compressBitmapWithDefaultWidth(mBitmap);
        ImageUtil.saveBmpToJpg(mActivity, mBitmap, "quavero_imag/draft/thumb", strTime);
    }

    private long saveDraftDb() {
        // The flag is set even when the JSON is empty and nothing is saved.
        GlobalInfo.getInstance(mActivity).saveDraftFlag = true;
        if (draftJson != null && draftJson.length() > 0) {
            // The JSON is put on the shared EditingScrip instance first. That instance then saves
            // the draft to the database with strTime, and the value it returns becomes the task
            // result.
            EditingScrip.getInstance(mActivity).setEditDraft(draftJson);
            return EditingScrip.getInstance(mActivity).saveNoteDraftToDB(mActivity,strTime);
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Long result) {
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

    private OnTaskReturnListener taskReturnListener;

    public void setOnTaskReturnListener(OnTaskReturnListener listener) {
        this.taskReturnListener = listener;
    }

    public interface OnTaskReturnListener {
        void returnResult(Long result);
    }

}
