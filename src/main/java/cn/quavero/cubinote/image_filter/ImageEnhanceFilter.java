/*
 * Enhances the source image in native code using ImageUtil's shared radius and maxCG settings. It
 * then grays the enhanced pixels and stores them as an RGB_565 destination bitmap.
 */
package cn.quavero.cubinote.image_filter;

import android.graphics.Bitmap;

import cn.quavero.cubinote.imageStudio.BitmapJniUtil;
import cn.quavero.cubinote.imageStudio.ImageUtil;

public class ImageEnhanceFilter implements IImageFilter {
    @Override
    public Image process(Image paramImage) {
        int width = paramImage.getWidth();
        int height = paramImage.getHeight();
        BitmapJniUtil bmpUtil = new BitmapJniUtil();
        int[] result = bmpUtil.ImageEnhance(ImageUtil.getArrOfBmpPixel(paramImage.getSourceImage()),
                ImageUtil.getArrOfBmpPixel(paramImage.getSourceImage()), width, height, ImageUtil.radius, ImageUtil.maxCG);
        if (result != null) {
            // Graying runs only when ImageEnhance returned pixels, so a null result leaves the
            // destination untouched.
            result = bmpUtil.convertGray(result, width, height);
            Bitmap map = Bitmap.createBitmap(result, paramImage.getWidth(), paramImage.getHeight(), Bitmap.Config.RGB_565);
            paramImage.setDestImage(map);
        }
        return paramImage;
    }
}
