/*
 * Sets an activity's status bar colour and icon style, each call checking the API level so older
 * systems are left unchanged. StatusBarLightMode(Activity) reports which dark-icon mode it
 * applied. That type can later be passed to the two-argument form to apply the same mode again.
 */
package cn.quavero.cubinote.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Colour and icon style of the status bar.
 */
public class StatusBarUtil {

    /** Light-mode types returned by StatusBarLightMode(Activity). */
    public static final int LIGHT_MODE_NONE = 0;
    /**
     * Only compared with the type argument of StatusBarLightMode; it is never passed to the
     * system.
     */
    public static final int LIGHT_MODE_M = 3;

    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window must draw the system bar backgrounds itself, or the colour set on the
            // next line is not shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
        }
    }

    /**
     * Makes the status bar transparent, so the window background shows through it.
     */
    public static void transparencyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status flag would override the transparent colour, so it is cleared
            // first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Switches the status bar to dark icons where the system allows it and returns the type that
     * worked (LIGHT_MODE_M from Android 6.0 on, LIGHT_MODE_NONE before).
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarLightMode(activity, LIGHT_MODE_M);
            return LIGHT_MODE_M;
        }
        return LIGHT_MODE_NONE;
    }

    /** Dark status bar icons for a type returned by StatusBarLightMode(Activity). */
    public static void StatusBarLightMode(Activity activity, int type) {
        // Any other type, or a system before Android 6.0, leaves the icons unchanged.
        if (type == LIGHT_MODE_M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR-ed into the current flags, so other system UI settings already on the decor view
            // are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Whether the root view leaves room for the system bars. */
    public static void setFitSystemWindow(Activity activity, boolean fitSystemWindow, View rootView) {
        if (rootView != null) {
            rootView.setFitsSystemWindows(fitSystemWindow);
            // Asks for the insets to be applied again, so the new setting takes effect without
            // waiting for another insets change.
            rootView.requestApplyInsets();
        }
    }
}
