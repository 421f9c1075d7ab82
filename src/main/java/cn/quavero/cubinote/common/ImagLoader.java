/*
 * Puts a picture from a URL into a CircleImageView without blocking the UI thread. A cache hit is
 * shown at once. Otherwise a placeholder is set, a new thread downloads and decodes the picture,
 * and a main-thread Handler puts it in the view. The URL stored as the view's tag ties each result
 * to its request, so a late download for a reused view is dropped rather than overwriting a newer
 * picture.
 */
package cn.quavero.cubinote.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.quavero.cubinote.component.CircleImageView;

/**
 * Shows a picture from a URL in an image view: the default icon first, then the downloaded
 * picture, which is kept in MemoryCache when the loader is made with useCache.
 */
public class ImagLoader {

    private final boolean useCache;
    /**
     * Bound to the main looper because the view may only be changed on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 0 means no placeholder, so the view keeps whatever picture it showed until the download
     * ends.
     */
    private int defaultIcon;

    public ImagLoader(Context context, boolean useCache) {
        this.useCache = useCache;
    }

    public void setDefaultIcon(int resId) {
        this.defaultIcon = resId;
    }

    public void DisplayImage(final String url, final CircleImageView imageView) {
        Bitmap cached = useCache ? MemoryCache.getInstance().get(url) : null;
        if (cached != null) {
            imageView.setTag(url);
            imageView.setImageBitmap(cached);
            return;
        }
        if (defaultIcon != 0) {
            imageView.setImageResource(defaultIcon);
        }
        // Set before the thread starts, so the check in the posted runnable compares against the
        // newest request for this view.
        imageView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed or undecodable download leaves the placeholder in place and puts
                // nothing in the cache.
                if (bitmap == null) {
                    return;
                }
                if (useCache) {
                    MemoryCache.getInstance().put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may show another user by now.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading, so a stalled server ends in the
            // catch below instead of holding the thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            CommonAPI.PrintLog("ImagLoader", "no picture at " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
