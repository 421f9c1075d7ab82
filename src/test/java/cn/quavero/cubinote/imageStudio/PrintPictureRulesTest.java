/*
 * Checks the two encoders a printer job uses. The QR bitmap is read back with ZXing, and the
 * raster bytes for a small bitmap are compared with bytes written out by hand.
 */
package cn.quavero.cubinote.imageStudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import host.HostBase;

import org.junit.Test;

/**
 * The pictures a printer takes: ImageUtil's QR code (QR_IMAGE_WIDTH square, UTF-8, null when the
 * text does not fit in a code) and BitmapConvertor's "GS v 0" raster (rows padded to whole bytes,
 * high bit leftmost, dark pixels black, mirror flips each row).
 */
public class PrintPictureRulesTest extends HostBase {

    /**
     * Copies the bitmap's ARGB pixels into ZXing's luminance source and returns the text decoded
     * from them.
     */
    private static String read(Bitmap qr) throws Exception {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    @Test
    public void qrCodeHoldsTheText() throws Exception {
        // Accented Latin, Chinese, a dash and URL punctuation check the UTF-8 round trip.
        Bitmap qr = ImageUtil.generateQRcode("Grüße, 你好 — https://example.com/?a=1&b=2");
        assertEquals(ImageUtil.QR_IMAGE_WIDTH, qr.getWidth());
        assertEquals(ImageUtil.QR_IMAGE_WIDTH, qr.getHeight());
        assertEquals("Grüße, 你好 — https://example.com/?a=1&b=2", read(qr));
        // Three thousand CJK characters are more than one code holds, so null comes back.
        assertNull(ImageUtil.generateQRcode(new String(new char[3000]).replace('\0', '字')));
    }

    @Test
    public void rasterOfAPicture() {
        // 10 x 2: row 0 black at x 0, 8 and 9 (dark grey counts as black); row 1 light grey only.
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(8, 0, Color.rgb(60, 60, 60));
        bitmap.setPixel(9, 0, Color.BLACK);
        bitmap.setPixel(3, 1, Color.rgb(200, 200, 200));
        // Ten pixels need two bytes a row, and there are two rows, matching the 2s in the header.
        byte[] header = {0x1D, 0x76, 0x30, 0x00, 2, 0, 2, 0};
        // Row 0: x 0 is the high bit of byte 0, giving 0x80, and x 8 and 9 are the two high bits
        // of byte 1, giving 0xC0. Row 1's light grey stays white, so both its bytes are 0.
        assertArrayEquals(concat(header, new byte[] {(byte) 0x80, (byte) 0xC0, 0, 0}),
                new BitmapConvertor().getBitmapArray(bitmap));
        // mirrored: x 0 -> 9, 8 -> 1, 9 -> 0
        assertArrayEquals(concat(header, new byte[] {(byte) 0xC0, (byte) 0x40, 0, 0}),
                new BitmapConvertor().getBitmapArrayMirror(bitmap));
    }

    /**
     * Returns a new array holding a's bytes followed by b's.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
