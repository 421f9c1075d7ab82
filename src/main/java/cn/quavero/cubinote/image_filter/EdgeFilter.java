/*
 * Runs a native stroke conversion over the source pixels and stores the result as an RGB_565
 * destination bitmap. A null result from the native call leaves the Image's destination as it was.
 */
package cn.quavero.cubinote.image_filter;

import android.graphics.Bitmap;

import cn.quavero.cubinote.imageStudio.BitmapJniUtil;
import cn.quavero.cubinote.imageStudio.ImageUtil;

/**
 * 边缘检测效果
 */
public class EdgeFilter implements IImageFilter {

    @Override
    public Image process(Image paramImage) {
        int width = paramImage.getWidth();
        int height = paramImage.getHeight();

        BitmapJniUtil bmpUtil = new BitmapJniUtil();
        // The same source pixel array is read twice and passed as both array arguments, with false
        // as the final flag.
        int[] result = bmpUtil.convertStrokeByArr(ImageUtil.getArrOfBmpPixel(paramImage.getSourceImage()),
                ImageUtil.getArrOfBmpPixel(paramImage.getSourceImage()), width, height, false);

        if (result != null) {
            Bitmap map = Bitmap.createBitmap(result, paramImage.getWidth(), paramImage.getHeight(), Bitmap.Config.RGB_565);
            paramImage.setDestImage(map);
        }

        return paramImage;
    }

    private int luminance(int paramInt1, int paramInt2, int paramInt3) {
        return (int) (0.299D * paramInt1 + 0.58D * paramInt2 + 0.11D * paramInt3);
    }

}
