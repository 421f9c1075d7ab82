/*
 * Applies a filter to a bitmap off the UI thread and delivers the final RGB_565 bitmap to a
 * listener. The optional dialog is shown before the work starts and cancelled when the task
 * finishes or is cancelled. The work downscales a wide input, applies the filter, then either
 * converts to black and white or grays and optionally dithers.
 */
package cn.quavero.cubinote.image_filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.quavero.cubinote.imageStudio.BitmapJniUtil;
import cn.quavero.cubinote.imageStudio.ImageUtil;

public class ProcessImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	private Context mContext;
	private Dialog mDailog;
	Bitmap sourceBitmap576Px;
	private IImageFilter filter;
	private OnTaskReturnListener taskReturnListener;
	boolean doDither;

	public ProcessImageAsyncTask(Context mContext, Bitmap sourceBitmap576Px,
			IImageFilter filter, boolean doDither, Dialog mDailog) {
		super();
		this.mContext = mContext;
		this.mDailog = mDailog;
		this.sourceBitmap576Px = sourceBitmap576Px;
		this.filter = filter;
		this.doDither = doDither;
	}

	@Override
	protected void onPreExecute() {
		// A non-null context is cast to Activity here. The dialog is not shown while that Activity
		// is finishing.
		if (mContext != null && mDailog != null && !((Activity) mContext).isFinishing()) {
			mDailog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		if (sourceBitmap576Px == null) {
			return null;
		}

		try {
			// Inputs wider than ImageUtil.DEFAULT_IMAGE_WIDTH are replaced by a downscaled copy
			// before filtering.
			if (sourceBitmap576Px.getWidth() > ImageUtil.DEFAULT_IMAGE_WIDTH) {
				sourceBitmap576Px = ImageUtil.compressBitmapWithDefaultWidth(sourceBitmap576Px);
			}

			Image inPic = new Image(sourceBitmap576Px);
			Image image = null;
			if (filter != null) {
				image = filter.process(inPic);
			} else {
				inPic.setDestImage(sourceBitmap576Px);
				image = inPic;
			}

			Bitmap retBmp = null;

			// BlackFilter is matched by its simple class name. Its process only passes the source
			// through, so the black-and-white step happens here.
			if (filter != null
					&& filter.getClass().getSimpleName().compareTo("BlackFilter") == 0) {
				retBmp = ImageUtil.convertToBlackWhite(image.getImage());
			} else { // 除纯黑白外的其它滤镜
				BitmapJniUtil bmpUtil = new BitmapJniUtil();
				// The dimensions come from the possibly downscaled source that the filters also
				// read, so they match the filtered pixel array.
				int width = sourceBitmap576Px.getWidth();
				int height = sourceBitmap576Px.getHeight();

				int[] result = ImageUtil.getArrOfBmpPixel(image.getImage());
				// 原图（无滤镜）先转为灰度
				if (filter == null ) {
					result = bmpUtil.convertGray(result, width, height);
				}

				// Both branches produce an RGB_565 bitmap; only the dithering step differs.
				if (doDither) {
					result = bmpUtil.doDither(result, width, height);
					retBmp = Bitmap.createBitmap(result, width, height,
							Bitmap.Config.RGB_565);
				} else {
					retBmp = Bitmap.createBitmap(result, width, height,
							Bitmap.Config.RGB_565);
				}
			}

			return retBmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	protected void onPostExecute(Bitmap result) {

		if (mContext != null && mDailog != null) {
			mDailog.cancel();
		}
		// With no listener set, the result is dropped.
		if (taskReturnListener != null) {
			taskReturnListener.returnResult(result);
		}
	}

	@Override
	protected void onCancelled() {
		if (mContext != null && mDailog != null) {
			mDailog.cancel();
		}
	}

	public void setOnTaskReturnListener(OnTaskReturnListener onTaskReturn) {
		taskReturnListener = onTaskReturn;
	}

	public interface OnTaskReturnListener {
		public void returnResult(Bitmap result);
	}

}
