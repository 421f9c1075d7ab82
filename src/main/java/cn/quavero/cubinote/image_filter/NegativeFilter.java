/*
 * Builds a negative of the source pixels with a native call. When pixels come back, they are
 * stored as an RGB_565 destination bitmap; otherwise the Image is returned unchanged.
 */
package cn.quavero.cubinote.image_filter;

import android.graphics.Bitmap;

import cn.quavero.cubinote.imageStudio.BitmapJniUtil;
import cn.quavero.cubinote.imageStudio.ImageUtil;

/**
 * 底片效果
 */
public class NegativeFilter implements IImageFilter {

    @Override
    public Image process(Image paramImage) {
        int width = paramImage.getWidth();
        int height = paramImage.getHeight();
        BitmapJniUtil bmpUtil = new BitmapJniUtil();
        int[] result = bmpUtil.convertNegative(ImageUtil.getArrOfBmpPixel(paramImage.getSourceImage()), width, height);
        if (result != null) {
            // RGB_565 has no alpha channel, so any transparency in the result is dropped.
            Bitmap map = Bitmap.createBitmap(result, paramImage.getWidth(), paramImage.getHeight(), Bitmap.Config.RGB_565);
            paramImage.setDestImage(map);
        }
        return paramImage;
    }

}
