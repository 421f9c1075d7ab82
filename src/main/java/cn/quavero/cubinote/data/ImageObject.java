/*
 * Wraps a source Bitmap and produces, on demand, the base64 text of a printer raster:
 * getBitmapProJsonStr scales for Pro width and getBitmapHomeJsonStr for Home width. Each getter
 * may first dither the scaled image, or convert it to gray and then dither, depending on the flags
 * given at construction. It then converts the bitmap to bytes with BitmapConvertor and caches the
 * string in its own field, so later calls skip the work. imageId is the creation time in
 * milliseconds.
 */
package cn.quavero.cubinote.data;

import android.graphics.Bitmap;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.imageStudio.BitmapConvertor;
import cn.quavero.cubinote.imageStudio.BitmapJniUtil;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.image_filter.Image;
import cn.quavero.cubinote.quickprint.util.StringUtils;

public class ImageObject {
	private Bitmap sourceBitmap;
	private boolean isFromTtemplate = false;
	private String templateContent = "";
	private long imageId;
	private boolean isNeedProcess = false;
	private boolean isNoteBookProcess = false;
	public ImageObject(Bitmap source,boolean isNeedProcess,boolean isNoteBookProcess) {
		sourceBitmap = source;
		// A millisecond timestamp, so two objects created in the same millisecond share the same
		// id.
		imageId = System.currentTimeMillis();
		this.isNeedProcess = isNeedProcess;
		this.isNoteBookProcess = isNoteBookProcess;
	}

	public long getImageId() {
		return imageId;
	}

	public Bitmap getImageBitmap() {
		return sourceBitmap;
	}

	private String bitmapProJsonStr;

	public String getBitmapProJsonStr() {
		// An empty cached string counts as not cached, so the raster is rebuilt.
		if (!StringUtils.isNullOrEmpty(bitmapProJsonStr)) {
			return bitmapProJsonStr;
		}
		
			if (sourceBitmap != null) {
				try {
					// Scaling comes first so that dithering runs on the final print width and the
					// width and height below match the pixel array.
					Bitmap bitmap = ImageUtil.compressBitmapWithProWidth(sourceBitmap);
					// isNeedProcess is checked first: if both flags are true, only plain dithering
					// runs and the gray conversion is skipped.
					if(isNeedProcess) {
			             BitmapJniUtil util = new BitmapJniUtil();
			             int width=bitmap.getWidth();
			             int height=bitmap.getHeight();
			             int[] ditherResult = util.doDither(ImageUtil.getArrOfBmpPixel(bitmap), width, height);
			             bitmap = Bitmap.createBitmap(ditherResult, width, height, Bitmap.Config.RGB_565);
					}else  if(isNoteBookProcess){
						 Image image = new Image(bitmap);
						 image.setDestImage(bitmap);
			             BitmapJniUtil util = new BitmapJniUtil();
			             int width=bitmap.getWidth();
			             int height=bitmap.getHeight();
			             // The notebook path converts the pixels to gray before dithering, and
			             // both steps use the dimensions of the scaled bitmap.
			             int[] graDatas = util.convertGray(ImageUtil.getArrOfBmpPixel(image.getImage()), width, height);
			             int[] ditherResult = util.doDither(graDatas, width, height);
			             bitmap = Bitmap.createBitmap(ditherResult, width, height, Bitmap.Config.RGB_565);
					}
					BitmapConvertor converter = new BitmapConvertor();
					byte[] inputData = converter.getBitmapArray(bitmap);
					bitmapProJsonStr = CommonAPI.base64EncodeBuffer(inputData);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		
	
		// Also null when there is no source bitmap.
		return bitmapProJsonStr;

	}

	private String bitmapHomeJsonStr;

	/**
	 * Mirrors getBitmapProJsonStr but scales with compressBitmapWithHomeWidth and caches in its
	 * own field, so the two outputs are computed separately and an edit to one method must be
	 * repeated in the other.
	 */
	public String getBitmapHomeJsonStr() {
		if (!StringUtils.isNullOrEmpty(bitmapHomeJsonStr)) {
			return bitmapHomeJsonStr;
		}
			if (sourceBitmap != null) {
				try {
					Bitmap bitmap = ImageUtil.compressBitmapWithHomeWidth(sourceBitmap);
					if(isNeedProcess) {
			             BitmapJniUtil util = new BitmapJniUtil();
			             int width=bitmap.getWidth();
			             int height=bitmap.getHeight();
			             int[] ditherResult = util.doDither(ImageUtil.getArrOfBmpPixel(bitmap), width, height);
			             bitmap = Bitmap.createBitmap(ditherResult, width, height, Bitmap.Config.RGB_565);
					}else  if(isNoteBookProcess){
						 Image image = new Image(bitmap);
						 image.setDestImage(bitmap);
			             BitmapJniUtil util = new BitmapJniUtil();
			             int width=bitmap.getWidth();
			             int height=bitmap.getHeight();
			             int[] graDatas = util.convertGray(ImageUtil.getArrOfBmpPixel(image.getImage()), width, height);
			             int[] ditherResult = util.doDither(graDatas, width, height);
			             bitmap = Bitmap.createBitmap(ditherResult, width, height, Bitmap.Config.RGB_565);
					}
					BitmapConvertor converter = new BitmapConvertor();
					byte[] inputData = converter.getBitmapArray(bitmap);
					bitmapHomeJsonStr = CommonAPI.base64EncodeBuffer(inputData);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		
	
		return bitmapHomeJsonStr;

	}
	public boolean isFromTtemplate() {
		return isFromTtemplate;
	}

	public String getTemplateContent() {
		return templateContent;
	}

}
