/*
 * Builds a sketch-style version of an image's source bitmap with a native routine, and stores it
 * as the image's destination bitmap.
 */
package cn.quavero.cubinote.image_filter;

import android.graphics.Bitmap;

import cn.quavero.cubinote.imageStudio.BitmapJniUtil;
import cn.quavero.cubinote.imageStudio.ImageUtil;

public class SketchFilter implements IImageFilter {

    /**
     * Converts the image into a sketch; radius and scale are not used.
     * @param src 原图
     * @return 素描化之后的图片
     */
    public static Bitmap doGaussBlur(Bitmap src, int radius, int scale){

        int bmpWidth = src.getWidth();
        int bmpHeight = src.getHeight();
        BitmapJniUtil bitmapJniUtil = new BitmapJniUtil();

        // Pixels are extracted twice, so the native call receives two separate arrays. Its result
        // must hold width*height pixels to rebuild a same-sized RGB_565 bitmap.
        int[] result = bitmapJniUtil.convertSketch(ImageUtil.getArrOfBmpPixel(src), ImageUtil.getArrOfBmpPixel(src),bmpWidth, bmpHeight);

        Bitmap bitmap = Bitmap.createBitmap(result, bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
        return bitmap;

    }

    @Override
    public Image process(Image image) {

        Bitmap sketchmap = doGaussBlur(image.getSourceImage(),60,20);
        image.setDestImage(sketchmap);
        return image;
    }
}
