/*
 * Static helpers with no shared state: dp to pixel conversion, the camera's target Uri, an SD card
 * check, a blocking HTTP download, and PNG saving and loading of thumbnails in a fixed cache
 * folder that other code reads by path.
 */
package cn.quavero.cubinote.gugucircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers: the camera's output file before Android N, saved thumbnails (in the
 * "quavero_imag" folder of the external cache, where ScripHistoryAdapter.PATH_THUMBNAIL looks),
 * downloads, and dp to pixels.
 */
public class PictureUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * File Uri of FileUtils.getTempFile(), where the camera writes before Android N; its folder is
     * made if missing.
     */
    public static Uri getImageUri() {
        File file = FileUtils.getTempFile();
        // The temp file must have a parent folder or getParentFile returns null; mkdirs does
        // nothing when the folder already exists.
        file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

    public static boolean isSdcardExisting() {
        return FileUtils.isSDCardMounted();
    }

    /**
     * The bytes at the URL (HTTP GET).
     */
    public static byte[] readImage(String url) throws IOException {
        // Blocking call; on Android's main thread a network call throws
        // NetworkOnMainThreadException, so it must run on a worker thread.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // try-with-resources closes the stream and finally disconnects, even when reading throws;
        // an HTTP error status makes getInputStream throw an IOException.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, so the whole body is held in memory.
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Saves the bitmap as a PNG named name in the "quavero_imag" folder of the external cache.
     * Returns the file, or null when it could not be written.
     */
    public static File saveBitmap(String name, Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        // getExternalCacheDir can return null when external storage is unavailable; the
        // two-argument File constructor then treats the folder name as a relative path.
        File dir = new File(context.getExternalCacheDir(), "quavero_imag");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        // name is used as the file name unchanged, with no suffix added.
        return ImageUtil.saveBitmapToPNGFile(bitmap, file) ? file : null;
    }

    /**
     * The picture in the file, or null when it is missing or no image.
     */
    public static Bitmap setPicByFile(File file) {
        // Decodes at full size with no sampling, so a large picture costs memory in proportion to
        // its pixels; file must not be null.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
