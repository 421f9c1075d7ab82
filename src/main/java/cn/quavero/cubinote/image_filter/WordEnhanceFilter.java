/*
 * Enhances text in an image by converting its source pixels to grayscale and passing them to a
 * native word-enhance routine. The destination bitmap is set only when that routine returns
 * pixels.
 */
package cn.quavero.cubinote.image_filter;

import android.graphics.Bitmap;

import cn.quavero.cubinote.imageStudio.BitmapJniUtil;
import cn.quavero.cubinote.imageStudio.ImageUtil;

/**
 * description: 执行图片处理
 */
public class WordEnhanceFilter implements IImageFilter {

    @Override
    public Image process(Image image) {

        int width = image.getWidth();
        int height = image.getHeight();

        BitmapJniUtil bitmapJniUtil = new BitmapJniUtil();
       // Grayscale is computed twice so the native call gets two independent arrays. The radius
       // and maxCG tuning values come from ImageUtil.
       int[] resultPixels =  bitmapJniUtil.wordEnhance(bitmapJniUtil.convertGray(ImageUtil.getArrOfBmpPixel(image.getSourceImage()), width, height),
               bitmapJniUtil.convertGray(ImageUtil.getArrOfBmpPixel(image.getSourceImage()), width, height),
        width, height, ImageUtil.radius, ImageUtil.maxCG);

       // A null native result leaves the destination image untouched, and the Image is still
       // returned.
       if (resultPixels != null){
           Bitmap b = Bitmap.createBitmap(resultPixels, image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);
           image.setDestImage(b);
       }

       return image;
    }
}
