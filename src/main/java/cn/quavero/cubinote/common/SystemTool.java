/*
 * Reads the Android release name and this app's versionName from the package manager.
 */
package cn.quavero.cubinote.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Versions of the phone's system and of the app, sent with feedback.
 */
public class SystemTool {

    /** The Android release, e.g. "14". */
    public static String getAndroidSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        // Looks up the app's own package; callers must handle the checked NameNotFoundException.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
