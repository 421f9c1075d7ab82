/*
 * Collects bitmap helpers and four static slider settings that getBmpByLightAndContrast reads, so
 * a value set for one image stays in force for the next until it is changed.
 * compressBitmapWithWidth hands back its own argument when the width already fits, so results can
 * share an instance with the input. Pixel work goes through getArrOfBmpPixel, whose row-major ARGB
 * ints are rebuilt into bitmaps with Bitmap.createBitmap. The file helpers write into the external
 * cache and turn files into file or FileProvider Uris for other screens.
 */
package cn.quavero.cubinote.imageStudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Bitmap helpers of the image editors and the printing: print widths, scaling, rotation, the
 * brightness/contrast and enhance settings of the image editor, QR codes, captures of views, and
 * the image files and Uris.
 */
public class ImageUtil {

    /**
     * Dot width of the PRO printer (48 characters of 12 dots a line); images are kept and
     * printed at this width.
     */
    public static final int DEFAULT_IMAGE_WIDTH = 576;

    /**
     * Dot width of the HOME printers (device types 601 to 603, 32 characters of 12 dots a line).
     */
    private static final int HOME_IMAGE_WIDTH = 384;

    /**
     * Side of a generated QR code: the HOME printer's width, so that it prints without scaling there.
     */
    public static final int QR_IMAGE_WIDTH = 384;

    /**
     * Width of the thumbnails saved with the history.
     */
    public static final int SAVE_IMAGE_WIDTH = 288;

    /**
     * Settings of the image editor's sliders, read by getBmpByLightAndContrast and the enhance
     * filters. Brightness and contrast run 0..255 with 127 meaning unchanged; radius is the half
     * side of the enhance window and maxCG its greatest contrast gain.
     */
    public static int brightness = 127;
    /**
     * These are plain mutable statics with no range check, so the next call uses whatever was
     * written; contrast 0 gives a scale of 0 and flattens every channel to 128 before the
     * brightness offset is added.
     */
    public static int contrast = 127;
    public static int radius = 2;
    public static int maxCG = 2;

    public static Bitmap compressBitmapWithDefaultWidth(Bitmap bitmap) {
        return compressBitmapWithWidth(bitmap, DEFAULT_IMAGE_WIDTH);
    }

    public static Bitmap compressBitmapWithProWidth(Bitmap bitmap) {
        return compressBitmapWithWidth(bitmap, DEFAULT_IMAGE_WIDTH);
    }

    public static Bitmap compressBitmapWithHomeWidth(Bitmap bitmap) {
        return compressBitmapWithWidth(bitmap, HOME_IMAGE_WIDTH);
    }

    /**
     * Scales the bitmap, up or down, to the given width, keeping its proportions. A bitmap of that
     * width already is returned as it is.
     */
    public static Bitmap compressBitmapWithWidth(Bitmap bitmap, int width) {
        // An equal width returns the very same instance, so recycling the result also recycles the
        // input, and the other way round.
        if (bitmap.getWidth() == width) {
            return bitmap;
        }
        return zoomImage(bitmap, width);
    }

    /**
     * Scales to the given width, keeping the proportions.
     */
    public static Bitmap zoomImage(Bitmap bitmap, int newWidth) {
        // The float cast keeps the fraction until rounding: 1000 by 750 scaled to 576 gives 750 *
        // 576 / 1000 = 432. Math.max keeps a flat strip, such as 5000 by 1 scaled to 384 (0.077),
        // at height 1, since createScaledBitmap rejects a height of zero.
        int newHeight = Math.max(1, Math.round((float) bitmap.getHeight() * newWidth / bitmap.getWidth()));
        return zoomImage(bitmap, newWidth, newHeight);
    }

    public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
        // The true flag turns on bilinear filtering, which smooths the result when a photo is
        // shrunk.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static Bitmap rotate90(Bitmap bitmap) {
        return adjustPhotoRotation(bitmap, 90);
    }

    /**
     * Turns the bitmap clockwise by the given degrees.
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // setRotate turns around the origin; createBitmap then fits the turned bounds into a new
        // bitmap, so at 90 or 270 degrees the width and height swap.
        matrix.setRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int[] getArrOfBmpPixel(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel in row order, so pixel (x, y) sits at y * width + x; the stride passed
        // to getPixels equals the width, so the rows follow without gaps.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * Pure black and white: pixels darker than half turn black, the others white.
     */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The converted array keeps the width by height layout and is stored as RGB_565, which has
        // no alpha.
        int[] pixels = new BitmapJniUtil().convertInk(getArrOfBmpPixel(bitmap), width, height);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
    }

    /**
     * Applies the brightness and contrast fields: contrast scales each channel's distance from mid
     * gray by contrast / 127, then brightness - 127 is added.
     */
    public static Bitmap getBmpByLightAndContrast(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = getArrOfBmpPixel(bitmap);
        // The 256-entry table cuts each pixel's work to three lookups. At 127 and 127 the scale is
        // 1 and the offset 0, so table[v] is v. With contrast 254 (scale 2) and brightness 147
        // (offset 20), v = 100 gives (100 - 127.5) * 2 + 127.5 = 72.5, rounded to 73, plus 20 is
        // 93; v = 200 gives 273, which is clamped to 255.
        float scale = contrast / 127f;
        int offset = brightness - 127;
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            table[v] = Math.max(0, Math.min(255, Math.round((v - 127.5f) * scale + 127.5f) + offset));
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The mask keeps alpha as it was, and red, green and blue each go through the same
            // table.
            pixels[i] = (p & 0xFF000000) | (table[(p >> 16) & 0xFF] << 16)
                    | (table[(p >> 8) & 0xFF] << 8) | table[p & 0xFF];
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * A black on white QR code of QR_IMAGE_WIDTH square (UTF-8, one module of margin), or null
     * when the text cannot be encoded.
     */
    public static Bitmap generateQRcode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // For the encoder the requested size is only a lower bound, so the loop below reads
            // the matrix's own width and height instead of assuming QR_IMAGE_WIDTH.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_IMAGE_WIDTH, QR_IMAGE_WIDTH, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become opaque black and the rest opaque white, so the code looks
                    // the same on any background.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the whole view as laid out on the given background colour; it is never cut to
     * maxHeight, the tallest picture the caller takes, whose own check refuses a taller one.
     * Null when the view has no size yet.
     */
    public static Bitmap convertViewToBitmap(View view, int maxHeight, int backgroundColor) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that is not laid out yet reports a size of zero, and createBitmap rejects a zero
        // dimension, so null is returned first.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fill comes first so that transparent parts of the view show the background colour
        // instead of transparent pixels.
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The size the view wants with no limits: { width, height }.
     */
    public static int[] getMeasuredWidget(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the view take the size its content wants; the call also overwrites the
        // view's stored measured size.
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * { width, height } of the image in the file, read without decoding it; -1 each when the file
     * is no readable image.
     */
    public static int[] getImageWH(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated even for a very large picture.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * A new file name for a saved image: the time to the millisecond, as a PNG.
     */
    public static String getImageName() {
        // Locale.US keeps the digits ASCII whatever the device locale is; two calls in the same
        // millisecond give the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) + ".png";
    }

    public static boolean saveBitmapToPNGFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // stream on every path.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the bitmap as "name.jpg" in the folder dirName of the external cache (of the activity,
     * or of the application when activity is null). Returns the file, or null when it fails.
     */
    public static File saveBmpToJpg(Context activity, Bitmap bitmap, String dirName, String name) {
        // A null activity falls back to the application context, so callers without an activity
        // can still save.
        Context context = activity != null ? activity : GlobalInfo.mContext;
        File dir = new File(context.getExternalCacheDir(), dirName);
        if (!dir.exists()) {
            // If the folder cannot be made, opening the stream below throws FileNotFoundException
            // and the method returns null.
            dir.mkdirs();
        }
        // A file already there under that name is overwritten.
        File file = new File(dir, name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG has no alpha channel, so any transparency in the bitmap is lost in the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the image behind the Uri (file or content) to a new file in the external cache, so
     * that it can be cropped without touching the original. Returns the copy's file Uri, or null
     * when the copy fails.
     */
    public static Uri copyImageByUri(Uri uri, Context context) {
        File dir = new File(context.getExternalCacheDir(), "quavero_imag/temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond stamp gives each copy its own name, so earlier copies stay in place.
        File copy = new File(dir, "copy_" + System.currentTimeMillis() + ".jpg");
        // openInputStream reads both file and content Uris, which is why the copy goes through the
        // ContentResolver and not through a file path.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return Uri.fromFile(copy);
        } catch (Exception e) {
            e.printStackTrace();
            copy.delete();
            return null;
        }
    }

    /**
     * File Uri of the file name in the folder dirName (starting with "/") of the external storage,
     * where the camera writes before Android N (see PictureUtils.getImageUri).
     */
    public static Uri getImageUri(Context context, String dirName, String name) {
        // The path is built by joining strings, so without its leading slash dirName would run
        // into the storage folder's name.
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + dirName, name));
    }

    public static File getImgFileByUri(Context context, Uri uri) {
        // If getRealFilePath yields null, the File constructor throws NullPointerException.
        return new File(FileUtils.getRealFilePath(uri, context));
    }

    /**
     * The content Uri handed to the camera and the crop screen for a file, through the app's
     * FileProvider (see res/xml/file_paths.xml).
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority has to match the one declared for the provider in the manifest; otherwise
        // FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
