/*
 * Builds an edge image by comparing every pixel with its right and lower neighbours, channel by
 * channel, and stores the result as the Image's destination bitmap.
 */
package cn.quavero.cubinote.image_filter;

import android.graphics.Bitmap;

import cn.quavero.cubinote.imageStudio.ImageUtil;

/**
 * Neon effect: the edges glow in their own colours on black. Each channel becomes twice the length
 * of its difference to the right and the lower neighbour.
 */
public class NeonFilter implements IImageFilter {

    @Override
    public Image process(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = ImageUtil.getArrOfBmpPixel(image.getSourceImage());
        int[] result = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Clamping the neighbour index makes the last row and column compare with themselves,
            // so those differences are 0 there.
            int below = Math.min(y + 1, height - 1) * width;
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int right = pixels[y * width + Math.min(x + 1, width - 1)];
                int down = pixels[below + x];
                int color = 0xFF000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (p >> shift) & 0xFF;
                    int dx = c - ((right >> shift) & 0xFF);
                    int dy = c - ((down >> shift) & 0xFF);
                    // For one channel, c = 100, right 40 and down 100 give dx = 60 and dy = 0, a
                    // length of 60, doubled to 120. Full-contrast edges reach about 721 before
                    // FClamp0255 and the shift.
                    color |= Function.FClamp0255(2 * Math.sqrt(dx * dx + dy * dy)) << shift;
                }
                result[y * width + x] = color;
            }
        }
        // RGB_565 keeps fewer bits per channel, so close shades merge.
        image.setDestImage(Bitmap.createBitmap(result, width, height, Bitmap.Config.RGB_565));
        return image;
    }
}
