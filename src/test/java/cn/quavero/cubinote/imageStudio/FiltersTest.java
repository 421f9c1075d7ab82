/*
 * Runs the filters on 16 × 16 bitmaps under Robolectric's native graphics, so real pixel values
 * come out. Each filter test builds a picture with picture(), runs it through filtered() and reads
 * single pixels. It reads the background at a corner, the square's inside at (8, 8) and its border
 * at x 3 or 4. BitmapJniUtil is fed int arrays directly.
 */
package cn.quavero.cubinote.imageStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.quavero.cubinote.image_filter.EdgeFilter;
import cn.quavero.cubinote.image_filter.IImageFilter;
import cn.quavero.cubinote.image_filter.Image;
import cn.quavero.cubinote.image_filter.ImageEnhanceFilter;
import cn.quavero.cubinote.image_filter.NegativeFilter;
import cn.quavero.cubinote.image_filter.NeonFilter;
import cn.quavero.cubinote.image_filter.ReliefFilter;
import cn.quavero.cubinote.image_filter.SketchFilter;
import cn.quavero.cubinote.image_filter.ThresholdFilter;
import cn.quavero.cubinote.image_filter.WordEnhanceFilter;
import cn.quavero.cubinote.imageStudio.BitmapJniUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The image editor's filters and the print preparation (BitmapJniUtil's grey and dither) on small
 * pictures: a flat picture, and one with a dark square in the middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersTest {

    private static final int SIZE = 16;

    /** A picture of one colour, with a square of another in its middle (from 4 to 11) unless null. */
    private static Bitmap picture(int color, Integer square) {
        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        for (int y = 4; square != null && y < 12; y++) {
            for (int x = 4; x < 12; x++) {
                picture.setPixel(x, y, square);
            }
        }
        return picture;
    }

    private static Bitmap filtered(IImageFilter filter, Bitmap picture) {
        return filter.process(new Image(picture)).getImage();
    }

    private static int grey(Bitmap picture, int x, int y) {
        // The filters' pictures are grey, so one channel stands for all; green, with 6 bits in
        // RGB_565, keeps the most precision.
        return Color.green(picture.getPixel(x, y));
    }

    @Test
    public void greyWeighsTheChannelsAndTakesTransparentAsWhitePaper() {
        int[] grey = new BitmapJniUtil().convertGray(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE,
                Color.TRANSPARENT, Color.argb(128, 0, 0, 0)}, 6, 1);
        // Each expected grey is the channel weight times 255, rounded down: 76, 149 and 29 for
        // pure red, green and blue. Fully transparent counts as white paper, and half-transparent
        // black over white gives 255 × (255 − 128) / 255 = 127.
        int[] expected = {76, 149, 29, 255, 255, 127};
        for (int i = 0; i < grey.length; i++) {
            assertEquals(Color.rgb(expected[i], expected[i], expected[i]), grey[i]);
        }
    }

    @Test
    public void ditherPrintsEachGreyAsItsShareOfBlackDots() {
        for (int level : new int[] {0, 64, 128, 192, 255}) {
            int[] pixels = new int[SIZE * SIZE];
            java.util.Arrays.fill(pixels, Color.rgb(level, level, level));
            int black = 0;
            for (int p : new BitmapJniUtil().doDither(pixels, SIZE, SIZE)) {
                assertTrue(p == Color.BLACK || p == Color.WHITE);
                black += p == Color.BLACK ? 1 : 0;
            }
            // The share of black dots must be 1 − level / 255 within 0.04: grey 64 gives 0.749,
            // about 192 of the 256 pixels black.
            assertEquals("grey " + level, 1 - level / 255f, black / (float) (SIZE * SIZE), 0.04f);
        }
    }

    @Test
    public void thresholdTurnsDarkBlackAndLightWhite() {
        Bitmap out = filtered(new ThresholdFilter(), picture(Color.rgb(200, 200, 200), Color.rgb(100, 100, 100)));
        assertEquals(Color.WHITE, out.getPixel(0, 0));
        assertEquals(Color.BLACK, out.getPixel(8, 8));
    }

    @Test
    public void negativeInvertsEachChannel() {
        // Each channel is 255 minus the input, 245, 235 and 225, with slack 8 for the 5-bit red
        // and blue and 4 for the 6-bit green.
        int p = filtered(new NegativeFilter(), picture(Color.rgb(10, 20, 30), null)).getPixel(3, 3);
        // (the filters give RGB_565 pictures: 5 or 6 bits a channel)
        assertEquals(245, Color.red(p), 8);
        assertEquals(235, Color.green(p), 4);
        assertEquals(225, Color.blue(p), 8);
    }

    @Test
    public void edgesDrawTheSquaresOutlineDarkOnWhite() {
        Bitmap out = filtered(new EdgeFilter(), picture(Color.WHITE, Color.BLACK));
        assertEquals(255, grey(out, 0, 0));
        assertEquals(255, grey(out, 8, 8));
        // x 4 is the square's first column, where the outline falls; the flat white and the
        // square's middle stay 255.
        assertTrue(grey(out, 4, 8) < 64);
    }

    @Test
    public void neonLightsTheEdgesOnBlack() {
        Bitmap out = filtered(new NeonFilter(), picture(Color.WHITE, Color.BLACK));
        assertEquals(Color.BLACK, out.getPixel(0, 0));
        assertEquals(Color.BLACK, out.getPixel(8, 8));
        // x 3 is the white pixel just left of the square, lit by the edge.
        assertTrue(grey(out, 3, 8) > 200);
    }

    @Test
    public void reliefIsMidGreyWhereThePictureIsFlat() {
        Bitmap out = filtered(new ReliefFilter(), picture(Color.WHITE, Color.BLACK));
        assertEquals(128, grey(out, 0, 0), 4);
        assertEquals(128, grey(out, 8, 8), 4);
        // At x 3, beside the edge, the value moves more than 100 away from mid grey, in either
        // direction.
        assertTrue(Math.abs(grey(out, 3, 8) - 128) > 100);
    }

    @Test
    public void sketchLeavesFlatAreasWhiteAndKeepsTheSquareDark() {
        Bitmap out = filtered(new SketchFilter(), picture(Color.rgb(180, 180, 180), Color.BLACK));
        // (0, 15) is a corner far from the square.
        assertTrue(grey(out, 0, 15) > 240);
        assertTrue(grey(out, 8, 8) < 40);
    }

    @Test
    public void textEnhanceTurnsThePaperWhiteAndKeepsTheWritingApart() {
        Bitmap out = filtered(new WordEnhanceFilter(), picture(Color.rgb(170, 170, 170), Color.rgb(90, 90, 90)));
        assertTrue(grey(out, 0, 0) > 250);
        assertTrue(grey(out, 0, 0) - grey(out, 8, 8) >= 80);
    }

    @Test
    public void enhanceRaisesFaintDetailBesideStrongDetailUpToTheGainLimit() {
        // Stripes a column wide: black and white on the left half, 140 and 150 on the right.
        Bitmap stripes = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < SIZE; x++) {
            // Even columns are 0 or 140 and odd ones 255 or 150, depending on the half.
            int v = x < SIZE / 2 ? (x % 2 == 0 ? 0 : 255) : (x % 2 == 0 ? 140 : 150);
            for (int y = 0; y < SIZE; y++) {
                stripes.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        // Column 12 holds 140 and column 13 holds 150, the faint pair whose outputs the assert
        // subtracts; the 4 of slack covers RGB_565 rounding.
        Bitmap out = filtered(new ImageEnhanceFilter(), stripes);
        // radius 2 and gain limit 2 (ImageUtil's defaults): each faint stripe twice as far from its
        // 5 x 5 mean (144 or 146), 136 and 154
        assertEquals(18, grey(out, 13, 8) - grey(out, 12, 8), 4);
    }
}
