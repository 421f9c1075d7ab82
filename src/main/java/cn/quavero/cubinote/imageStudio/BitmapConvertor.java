/*
 * Both public methods share toRaster, which sizes the buffer from the bitmap, writes the header,
 * then walks each row once, reading it with getPixels and setting a bit for each dark pixel. A new
 * byte array starts zeroed, so white dots need no writes.
 */
package cn.quavero.cubinote.imageStudio;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into the 1-bit raster a note printer prints (the bytes that are sent
 * Base64-encoded as an image item). The raster is the ESC/POS "GS v 0" raster command: the 8
 * bytes 0x1D 0x76 0x30 0x00 xL xH yL yH, where xL + 256 * xH is the number of bytes per row
 * ((width + 7) / 8) and yL + 256 * yH the number of rows, then the rows from the top. In each
 * byte the high bit is the leftmost dot; 1 is a black dot. A pixel is black when its luminance
 * (over white paper) is below half; the padding bits at the end of a row are white.
 */
public class BitmapConvertor {

    private static final int HEADER_SIZE = 8;

    public byte[] getBitmapArray(Bitmap bitmap) {
        return toRaster(bitmap, false);
    }

    /**
     * The same raster with every row mirrored left to right.
     */
    public byte[] getBitmapArrayMirror(Bitmap bitmap) {
        return toRaster(bitmap, true);
    }

    private static byte[] toRaster(Bitmap bitmap, boolean mirror) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        // Example: a 384 x 100 bitmap gives 48 bytes per row and 8 + 4800 = 4808 bytes.
        byte[] data = new byte[HEADER_SIZE + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        // Low byte first, then high byte: a height of 300 gives 44 and 1, since 300 = 44 + 256;
        // values above 65535 lose their upper bits.
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        // One row buffer is reused for every row, so only one row of ints is held at a time.
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            int rowStart = HEADER_SIZE + y * bytesPerRow;
            for (int x = 0; x < width; x++) {
                // Mirroring only changes which pixel is read; bits are still written from left to
                // right.
                int pixel = row[mirror ? width - 1 - x : x];
                if (BitmapJniUtil.gray(pixel) < 128) {
                    // x >> 3 picks the byte and 0x80 >> (x & 7) picks the bit, high bit first: x =
                    // 10 sets bit 0x20 of the row's second byte.
                    data[rowStart + (x >> 3)] |= (byte) (0x80 >> (x & 7));
                }
            }
        }
        return data;
    }
}
