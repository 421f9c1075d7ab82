/*
 * Decodes the image behind a Uri on a background thread and delivers it to a listener on the UI
 * thread. The image is downsampled by a whole-number factor taken from its shorter side. It can be
 * turned 90 degrees when it is at least 16:9 wide, and is then passed through
 * ImageUtil.compressBitmapWithDefaultWidth. The optional dialog is shown in onPreExecute and
 * cancelled in onPostExecute or onCancelled. The listener must be set before the task completes,
 * because it is only read in onPostExecute.
 */
package cn.quavero.cubinote.image_filter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;

import java.io.File;
import java.io.FileInputStream;

public class ResizeImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    Activity mActivity;
    /**
     * Holds the decoded bitmap between doImage and doInBackground; it stays null when decoding
     * fails before assignment.
     */
    Bitmap mBitmap576Px = null;
    Uri mBitmapUriIn;
    private boolean enableAutoRotate;


    private OnTaskReturnListener taskReturnListener;
    private Dialog mDailog;

    public interface OnTaskReturnListener {
        public void returnResult(Bitmap result);
    }

    public ResizeImageAsyncTask(Activity activity, Uri uriIn, boolean autoRotate, Dialog dialog) {

        mBitmapUriIn = uriIn;
        mDailog = dialog;
        mActivity = activity;
        enableAutoRotate = autoRotate;
    }

    @Override
    protected void onPreExecute() {
        if (null != mDailog) {
            this.mDailog.show();
        }
        super.onPreExecute();
    }


    @Override
    protected Bitmap doInBackground(Void... params) {

        // doImage returns 1 on success, 0 when the size cannot be read, and -1 when the result is
        // taller than 5000 px. If decoding never set the field, a result of 1 still yields null
        // here.
        int nRet = doImage(mBitmapUriIn);

        if (nRet > 0) {
            return mBitmap576Px;
        } else {
            return null;
        }
    }


    private int doImage(Uri originalUri) {

        try {

            CommonAPI.PrintLog("originalUri=" + originalUri.toString());
            BitmapFactory.Options options = new BitmapFactory.Options();

            try {

                File file = null;

                // Below Android N the file comes from CommonAPI.getFileByUri; from N on it comes
                // from a path resolved by FileUtils.getRealFilePath.
                if (!CommonAPI.isAndroidVersionMinN()) {

                    file = CommonAPI.getFileByUri(mActivity, originalUri);

                } else {
                    file = new File(FileUtils.getRealFilePath(originalUri, mActivity));
                }


                // getImageWH gives {width, height}, and -1 in either slot means the size was
                // unreadable, so the task gives up with 0.
                int imgWH[] = ImageUtil.getImageWH(file);
                int width = imgWH[0];//image2bmp bitmap width
                if (width == -1) {
                    return 0;
                }
                int height = imgWH[1];//image2bmp bitmap height
                if (height == -1) {
                    return 0;
                }


                // The sample size comes from the shorter side divided by DEFAULT_IMAGE_WIDTH using
                // integer division. For example, a shorter side 2.5 times the default gives
                // inSampleSize 2, so BitmapFactory decodes each side at half size. A shorter side
                // below the default keeps full size.
                if (width < height) {

                    if (width < ImageUtil.DEFAULT_IMAGE_WIDTH) {
                        options.inSampleSize = 1;
                    } else {

                        //for giving an appropriate sampling rate
                        options.inSampleSize = imgWH[0] / ImageUtil.DEFAULT_IMAGE_WIDTH;
                        CommonAPI.PrintLog("mBitmap options.inSampleSize =" + options.inSampleSize);

                    }

                } else {

                    if (height < ImageUtil.DEFAULT_IMAGE_WIDTH) {

                        options.inSampleSize = 1;

                    } else {
                        int inSampleSize = imgWH[1] / ImageUtil.DEFAULT_IMAGE_WIDTH;

                        //for giving an appropriate sampling rate
                        options.inSampleSize = inSampleSize;
                        CommonAPI.PrintLog("mBitmap options.inSampleSize =" + options.inSampleSize);

                    }

                }


                // The file is decoded directly from its absolute path, using the sample size
                // chosen above.
                FileInputStream sourceStream = new FileInputStream(file.getAbsolutePath());

                mBitmap576Px = BitmapFactory.decodeStream(sourceStream, null, options);

                if (enableAutoRotate) {
                    // Checks width/height >= 16/9, cross-multiplied to stay in integers and using
                    // the original dimensions. For example, 1920x1080 gives 17280 >= 17280, so it
                    // rotates.
                    if (imgWH[0] * 9 >= imgWH[1] * 16) {
                        Bitmap temp = ImageUtil.rotate90(mBitmap576Px);
                        mBitmap576Px = temp;

                    }
                }

                CommonAPI.PrintLog("'4-sample' method bitmap ... " + mBitmap576Px.getWidth() +
                        " " + mBitmap576Px.getHeight());

            } catch (Exception e) {
                e.printStackTrace();
                CommonAPI.PrintLog("createBitmapByScale Exception.", 3);
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // stop a huge image from crashing the task.
                CommonAPI.PrintLog("createBitmapByScale OutOfMemoryError.", 3);
            }

            // Runs even after a caught failure, as long as a bitmap was decoded. A height over
            // 5000 after compression makes doInBackground return null.
            if (mBitmap576Px != null) {
                mBitmap576Px = ImageUtil.compressBitmapWithDefaultWidth(mBitmap576Px);
                if (mBitmap576Px.getHeight() > 5000)
                    return -1;  //超过最大限制高度
            }


        } catch (Exception e1) {

            CommonAPI.PrintLog("getImg", e1.toString());
            e1.printStackTrace();
            // Failures caught here return 1, the same as success; the bitmap field then decides
            // what doInBackground returns.
            return 1;
        }

        return 1;       //normal return: 0 is failed; 1 is success; -1 means the height of picture exceeds the limitation

    }


    /**
     * Runs on the UI thread. The dialog is closed before the listener gets the bitmap, or null on
     * failure.
     */
    protected void onPostExecute(Bitmap result) {
        if (null != mDailog) {
            mDailog.cancel();
        }
        if (null != taskReturnListener) {
            taskReturnListener.returnResult(result);
        }
    }


    @Override
    protected void onCancelled() {
        // A cancelled task closes the dialog but never notifies the listener.
        if (null != mDailog) {
            mDailog.cancel();
        }
    }

    public void setOnTaskReturnListener(OnTaskReturnListener listener) {
        this.taskReturnListener = listener;
    }
}
