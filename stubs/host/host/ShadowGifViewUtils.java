package host;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side answer for android-gif-drawable (GifImageView on the guide pages). The library
 * decodes GIFs in its native library, built for Android devices, which cannot load on the JVM
 * host (GifDrawable fails with "Could not find libpl_droidsonroids_gif.so"). This Robolectric
 * shadow of the library's GifViewUtils.setResource reports every resource as "not a GIF for the
 * library", so GifImageView falls back, as the library itself does for such a resource, to
 * ImageView's own setImageResource/setBackgroundResource: Android decodes the GIF and shows its
 * first frame, without animation. The app's code is unchanged. HostBase installs the shadow.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean source, int resId) {
        // The view, the source flag and the resource id are all ignored, and the answer is always
        // false.
        return false;
    }
}
