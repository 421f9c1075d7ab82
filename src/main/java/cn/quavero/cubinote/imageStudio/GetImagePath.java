/*
 * Turns the Uris of images the user picked into local file paths by handing the work to FileUtils
 * and MainFragment, and recognizes one photos provider by its authority; it keeps no state.
 */
package cn.quavero.cubinote.imageStudio;

import android.content.Context;
import android.net.Uri;

import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.main.MainFragment;

/**
 * Local file paths of picked images. The work is FileUtils.getRealFilePath's; a picture that
 * lives only behind a content provider (Google Photos) is copied to a temporary file by
 * MainFragment.getPathFromInputStreamUri.
 */
public class GetImagePath {

    public static String getPath(Context context, Uri uri) {
        return FileUtils.getRealFilePath(uri, context);
    }

    /**
     * Path of a temporary copy of the picture behind the Uri, or null when it cannot be read.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri) {
        return MainFragment.getPathFromInputStreamUri(context, uri);
    }

    /**
     * True for the Google Photos providers (authorities com.google.android.apps.photos.content
     * and ...contentprovider).
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        String authority = uri.getAuthority();
        // getAuthority is null for a Uri without one, such as a bare path, so the null check keeps
        // startsWith from failing; the prefix test matches every authority that begins with the
        // given name.
        return authority != null && authority.startsWith("com.google.android.apps.photos.content");
    }
}
