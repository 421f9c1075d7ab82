/*
 * Turns an image's source bitmap into a two-tone ink version through the native convertInk call,
 * and stores that as the destination bitmap.
 */
package cn.quavero.cubinote.image_filter;

import android.graphics.Bitmap;

import cn.quavero.cubinote.imageStudio.BitmapJniUtil;
import cn.quavero.cubinote.imageStudio.ImageUtil;

/**
 * description: 执行阈值分割
 */
public class ThresholdFilter implements IImageFilter {

    private float Threshold = 0.5f;

    @Override
    public Image process(Image image) {

        int width = image.getWidth();
        int height = image.getHeight();

        BitmapJniUtil bitmapJniUtil = new BitmapJniUtil();
        // Dimensions come from the Image while pixels come from its source bitmap, so both must
        // agree for createBitmap to accept the array.
        int[] thresholdMap = bitmapJniUtil.convertInk(ImageUtil.getArrOfBmpPixel(image.getSourceImage()), width, height);
        Bitmap bitmap = Bitmap.createBitmap(thresholdMap,width,height,Bitmap.Config.RGB_565);
        image.setDestImage(bitmap);
        return image;
    }
}
