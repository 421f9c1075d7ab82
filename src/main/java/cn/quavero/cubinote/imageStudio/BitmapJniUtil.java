/*
 * Every filter first reduces pixels through gray, which lays each pixel over white, then works on
 * plain int or float arrays indexed y * width + x. Point filters such as gray, ink and negative
 * handle one pixel at a time; dither carries error forward in scan order; relief and stroke read
 * neighbours clamped to the edges; sketch, ImageEnhance and wordEnhance use localMean, a box mean,
 * on which adaptiveContrast also builds. No state is kept between calls, and only the dst arrays
 * passed in are written.
 */
package cn.quavero.cubinote.imageStudio;

/**
 * The pixel work behind the image filters and the print preparation, in Java. Pixels are ARGB
 * ints in rows (as Bitmap.getPixels gives them), width * height long. Methods that take two
 * arrays read the first and write their result into the second, which they return. Gray values
 * count transparent pixels as white paper.
 */
public class BitmapJniUtil {

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Blur radius of the sketch effect.
     */
    private static final int SKETCH_BLUR_RADIUS = 8;

    /**
     * Luminance 0..255 of an ARGB pixel laid over white paper.
     */
    static int gray(int argb) {
        // An unsigned shift keeps alpha in 0..255 instead of turning negative for opaque pixels.
        int a = argb >>> 24;
        // Weights in thousandths that sum to 1000, so white gives 255 and pure red gives 255 * 299
        // / 1000 = 76.
        int y = (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
        // A linear blend with white by alpha: a fully transparent pixel gives 255 and an opaque
        // one its own y; y 0 at alpha 128 gives 255 * 127 / 255 = 127.
        return (y * a + 255 * (255 - a)) / 255;
    }

    private static int grayPixel(int g) {
        // g must be within 0..255, or it spills into the neighbouring channels.
        return 0xFF000000 | (g << 16) | (g << 8) | g;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    public int[] convertGray(int[] pixels, int width, int height) {
        int[] result = new int[width * height];
        for (int i = 0; i < result.length; i++) {
            // Alpha is made opaque, so transparent areas turn white instead of staying clear.
            result[i] = grayPixel(gray(pixels[i]));
        }
        return result;
    }

    /**
     * Floyd–Steinberg error diffusion to pure black and white, as the thermal printer prints.
     */
    public int[] doDither(int[] pixels, int width, int height) {
        // lum is a working copy that takes the spread error and may leave 0..255; pixels itself is
        // not changed.
        int[] lum = new int[width * height];
        for (int i = 0; i < lum.length; i++) {
            lum[i] = gray(pixels[i]);
        }
        int[] result = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int old = lum[i];
                // The threshold is applied to the corrected value: 100 becomes black with an error
                // of 100.
                int level = old < 128 ? 0 : 255;
                result[i] = level == 0 ? BLACK : WHITE;
                // err is negative for pixels set to white, which darkens their neighbours.
                int err = old - level;
                if (x + 1 < width) {
                    // Integer division truncates, so some error is lost: err 100 gives shares of
                    // 43, 18, 31 and 6, which total 98.
                    lum[i + 1] += err * 7 / 16;
                }
                if (y + 1 < height) {
                    if (x > 0) {
                        // The left-below share is only given when x > 0; the right edge skips both
                        // right-hand shares and the last row skips all the downward ones.
                        lum[i + width - 1] += err * 3 / 16;
                    }
                    lum[i + width] += err * 5 / 16;
                    if (x + 1 < width) {
                        lum[i + width + 1] += err / 16;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Threshold at half brightness: darker pixels become black, the others white.
     */
    public int[] convertInk(int[] pixels, int width, int height) {
        int[] result = new int[width * height];
        for (int i = 0; i < result.length; i++) {
            // Uses the same gray < 128 cut as BitmapConvertor's raster.
            result[i] = gray(pixels[i]) < 128 ? BLACK : WHITE;
        }
        return result;
    }

    public int[] convertNegative(int[] pixels, int width, int height) {
        int[] result = new int[width * height];
        for (int i = 0; i < result.length; i++) {
            // Inverts only the RGB bits and forces alpha to 0xFF, so a transparent black
            // 0x00000000 becomes opaque white.
            result[i] = 0xFF000000 | (~pixels[i] & 0x00FFFFFF);
        }
        return result;
    }

    /**
     * Emboss: each channel is the difference to the lower right neighbour, raised to mid gray.
     */
    public int[] convertRelief(int[] pixels, int width, int height) {
        int[] result = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The neighbour is clamped inward on the last row and column, so the bottom-right
            // pixel compares with itself and gets 128 in every channel.
            int ny = Math.min(y + 1, height - 1);
            for (int x = 0; x < width; x++) {
                int nx = Math.min(x + 1, width - 1);
                int p = pixels[y * width + x];
                int q = pixels[ny * width + nx];
                // Equal channels give 128; a channel of 200 against 50 gives 278, clamped to 255.
                int r = clamp(((p >> 16) & 0xFF) - ((q >> 16) & 0xFF) + 128);
                int g = clamp(((p >> 8) & 0xFF) - ((q >> 8) & 0xFF) + 128);
                int b = clamp((p & 0xFF) - (q & 0xFF) + 128);
                result[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return result;
    }

    /**
     * Pencil sketch: the gray picture colour-dodged with its blurred negative.
     */
    public int[] convertSketch(int[] src, int[] dst, int width, int height) {
        // dst must hold at least width * height entries; it may be src itself, since src is fully
        // read into lum before anything is written.
        float[] lum = new float[width * height];
        float[] neg = new float[width * height];
        for (int i = 0; i < lum.length; i++) {
            lum[i] = gray(src[i]);
            // neg is the inverted gray, which is blurred below.
            neg[i] = 255 - lum[i];
        }
        // Two box blurs in a row come close to a Gaussian blur.
        float[] blur = localMean(localMean(neg, width, height, SKETCH_BLUR_RADIUS), width, height, SKETCH_BLUR_RADIUS);
        for (int i = 0; i < lum.length; i++) {
            float b = blur[i];
            // Colour dodge, lum * 255 / (255 - blur); a blur of 255 would divide by zero, so it
            // goes straight to white. For example, lum 100 with blur 100 gives 25500 / 155 = 164.
            int v = b >= 255 ? 255 : clamp((int) (lum[i] * 255 / (255 - b)));
            dst[i] = grayPixel(v);
        }
        return dst;
    }

    /**
     * Edge strokes (Sobel gradient of the gray picture). Without inverse the edges are dark lines
     * on white; with inverse they are light lines on black.
     */
    public int[] convertStrokeByArr(int[] src, int[] dst, int width, int height, boolean inverse) {
        int[] lum = new int[width * height];
        for (int i = 0; i < lum.length; i++) {
            lum[i] = gray(src[i]);
        }
        for (int y = 0; y < height; y++) {
            // Neighbours are clamped to the edges, so the border row and column are repeated.
            int y0 = Math.max(y - 1, 0);
            int y1 = Math.min(y + 1, height - 1);
            for (int x = 0; x < width; x++) {
                int x0 = Math.max(x - 1, 0);
                int x1 = Math.min(x + 1, width - 1);
                // Sobel x: the right column minus the left column, with the middle row weighted 2;
                // gy does the same for the bottom and top rows.
                int gx = lum[y0 * width + x1] + 2 * lum[y * width + x1] + lum[y1 * width + x1]
                        - lum[y0 * width + x0] - 2 * lum[y * width + x0] - lum[y1 * width + x0];
                int gy = lum[y1 * width + x0] + 2 * lum[y1 * width + x] + lum[y1 * width + x1]
                        - lum[y0 * width + x0] - 2 * lum[y0 * width + x] - lum[y0 * width + x1];
                // A black-to-white edge can reach about 1442, which clamp caps at 255; flat areas
                // give 0, which becomes white without inverse.
                int mag = clamp((int) Math.sqrt(gx * gx + gy * gy));
                dst[y * width + x] = grayPixel(inverse ? mag : 255 - mag);
            }
        }
        return dst;
    }

    /**
     * Adaptive contrast enhancement of a photo: each pixel's distance from the mean of its
     * (2 * radius + 1) square is raised by the ratio of the picture's overall deviation to the
     * local one, at most maxCG times. The change of brightness is applied to all three channels.
     */
    public int[] ImageEnhance(int[] src, int[] dst, int width, int height, int radius, int maxCG) {
        float[] lum = new float[width * height];
        for (int i = 0; i < lum.length; i++) {
            lum[i] = gray(src[i]);
        }
        // With radius 0 each square is just the pixel, so its mean equals lum and the picture
        // comes out unchanged.
        float[] enhanced = adaptiveContrast(lum, width, height, radius, maxCG);
        for (int i = 0; i < lum.length; i++) {
            // Only the brightness change d is added to each channel: gray 100 raised to 130 adds
            // 30 to R, G and B.
            int d = Math.round(enhanced[i] - lum[i]);
            int p = src[i];
            dst[i] = 0xFF000000 | (clamp(((p >> 16) & 0xFF) + d) << 16)
                    | (clamp(((p >> 8) & 0xFF) + d) << 8) | clamp((p & 0xFF) + d);
        }
        return dst;
    }

    /**
     * Text enhancement of a gray picture: the adaptive contrast enhancement of ImageEnhance, then
     * the levels are stretched so that everything at or above the mean brightness (the paper)
     * turns white and the writing stays dark.
     */
    public int[] wordEnhance(int[] src, int[] dst, int width, int height, int radius, int maxCG) {
        float[] lum = new float[width * height];
        for (int i = 0; i < lum.length; i++) {
            lum[i] = gray(src[i]);
        }
        float[] enhanced = adaptiveContrast(lum, width, height, radius, maxCG);
        double sum = 0;
        for (float v : enhanced) {
            sum += v;
        }
        // The mean of the enhanced picture, kept at 1 or more so an all-black picture does not
        // divide by zero.
        float whitePoint = (float) Math.max(sum / enhanced.length, 1);
        for (int i = 0; i < enhanced.length; i++) {
            // A linear stretch: with a mean of 200, the value 200 becomes 255 and 100 becomes 127.
            dst[i] = grayPixel(clamp((int) (enhanced[i] * 255 / whitePoint)));
        }
        return dst;
    }

    private static float[] adaptiveContrast(float[] lum, int width, int height, int radius, int maxCG) {
        int n = lum.length;
        // sq keeps each square so localMean can average the squares for the local variance.
        float[] sq = new float[n];
        double sum = 0;
        double sumSq = 0;
        for (int i = 0; i < n; i++) {
            sq[i] = lum[i] * lum[i];
            sum += lum[i];
            sumSq += sq[i];
        }
        double mean = sum / n;
        // Variance as the mean of squares minus the square of the mean; rounding can make it
        // slightly negative, hence the max with 0.
        float globalDev = (float) Math.sqrt(Math.max(sumSq / n - mean * mean, 0));
        float[] localMean = localMean(lum, width, height, radius);
        float[] localSq = localMean(sq, width, height, radius);
        float[] result = new float[n];
        for (int i = 0; i < n; i++) {
            float m = localMean[i];
            float dev = (float) Math.sqrt(Math.max(localSq[i] - m * m, 0));
            // A flat square (dev 0) takes the full maxCG; a global deviation of 40, a local one of
            // 10 and maxCG 3 give min(4, 3) = 3.
            float gain = dev > 0 ? Math.min(globalDev / dev, maxCG) : maxCG;
            // The distance from the local mean is scaled: lum 120 around a mean of 100 with gain 3
            // gives 160, and the result is clamped to 0..255.
            result[i] = Math.max(0, Math.min(255, m + gain * (lum[i] - m)));
        }
        return result;
    }

    /**
     * Mean of each pixel's (2 * radius + 1) square, cut off at the picture's edges; a row pass
     * then a column pass with running sums.
     */
    private static float[] localMean(float[] v, int width, int height, int radius) {
        float[] rows = new float[v.length];
        for (int y = 0; y < height; y++) {
            int base = y * width;
            // s is a double to limit drift from adding and removing floats along long rows.
            double s = 0;
            int lo = 0;
            int hi = -1;
            for (int x = 0; x < width; x++) {
                // The window grows on the right and shrinks on the left, and each value is added
                // and removed once, so a row costs O(width) whatever the radius.
                int newHi = Math.min(x + radius, width - 1);
                while (hi < newHi) {
                    s += v[base + ++hi];
                }
                int newLo = Math.max(x - radius, 0);
                while (lo < newLo) {
                    s -= v[base + lo++];
                }
                // Divides by the real window size, so fewer values are averaged near the edges:
                // radius 2 at x = 0 uses columns 0..2, three values.
                rows[base + x] = (float) (s / (hi - lo + 1));
            }
        }
        float[] result = new float[v.length];
        // Averaging the row means over the column window gives the mean of the clipped square,
        // since every row mean covers the same columns.
        for (int x = 0; x < width; x++) {
            double s = 0;
            int lo = 0;
            int hi = -1;
            for (int y = 0; y < height; y++) {
                int newHi = Math.min(y + radius, height - 1);
                while (hi < newHi) {
                    s += rows[++hi * width + x];
                }
                int newLo = Math.max(y - radius, 0);
                while (lo < newLo) {
                    s -= rows[lo++ * width + x];
                }
                result[y * width + x] = (float) (s / (hi - lo + 1));
            }
        }
        return result;
    }
}
