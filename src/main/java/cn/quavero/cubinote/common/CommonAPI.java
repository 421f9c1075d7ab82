/*
 * Collects stateless helpers, mostly static, plus a lazily created singleton for the few instance
 * methods such as dip2px, twoDateDistance and the version lookups; dp2px simply forwards to that
 * instance. Logging goes to android.util.Log under the tag Cubinote unless another tag is given.
 * Analytics events go to the Firebase instance held by BaseApplication once it exists.
 * getStringByUrl and the file helpers run on the calling thread and report failure through their
 * return values rather than exceptions.
 */
package cn.quavero.cubinote.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.webservice.WebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers used all over the app: logging, Base64, dates, screen sizes, package and device
 * information, toasts and analytics events.
 */
public class CommonAPI {
    private static final String TAG = "Cubinote";

    private static CommonAPI instance;

    public static synchronized CommonAPI getInstance() {
        if (instance == null) {
            instance = new CommonAPI();
        }
        return instance;
    }

    public static void PrintLog(String msg) {
        // String.valueOf makes a null message print as the word null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void PrintLog(String tag, String msg) {
        // A null or empty tag falls back to the app tag.
        Log.d(tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(msg));
    }

    /** Logs at the given android.util.Log priority, e.g. 3 (Log.DEBUG). */
    public static void PrintLog(String msg, int priority) {
        Log.println(priority, TAG, String.valueOf(msg));
    }

    public static String throwableToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // Captures the full stack trace, causes included, as printStackTrace would print it.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Base64 on one line, without line breaks. */
    public static String base64EncodeBuffer(byte[] buffer) {
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /** Decodes Base64 text to a string in the platform charset (UTF-8). */
    public static String base64DecodeBuffer(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64.decode(text, Base64.DEFAULT));
    }

    /** Decodes Base64 text to a string in GBK, the charset the printer's text uses. */
    public static String base64DecodeBufferToGBK(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Malformed Base64 still throws IllegalArgumentException from decode; only a missing
            // GBK charset is caught here.
            return new String(Base64.decode(text, Base64.DEFAULT), "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The picture as JPEG in Base64. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 gives the least compression JPEG allows; any transparency in the bitmap is
        // lost in JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return base64EncodeBuffer(out.toByteArray());
    }

    /** The current time in the app's date format (string date_format), as stored with notes. */
    public static String getSystemDateTime(Context context) {
        // The pattern is read from the string resource, so it follows the app's language, and
        // formatting uses the default locale.
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.date_format));
        return format.format(new Date());
    }

    /** A date as shown in the history lists, e.g. "2024-05-01 13:45"; empty for null. */
    public static String getStringByDateSingle(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * How long before date the source date was, in the words of the system locale, e.g.
     * "5 minutes ago"; empty when the source date is unknown.
     */
    public String twoDateDistance(Date source, Date date, Context context) {
        if (source == null || date == null) {
            return "";
        }
        // A minute is the smallest unit reported, so spans shorter than that are not given in
        // seconds.
        return DateUtils.getRelativeTimeSpanString(source.getTime(), date.getTime(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("zh");
    }

    public static boolean isEmail(String email) {
        return StringUtils.isEmail(email);
    }

    /** Android 7.0 (N) or later. */
    public static boolean isAndroidVersionMinN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.625 is 26.25
        // + 0.5 = 26.75, which truncates to 26.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(Context context, int dpValue) {
        return getInstance().dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The given view's window token picks the window whose keyboard is closed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The Android id of the phone, sent to the server with a login. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for a version that could not be read.
            return 0;
        }
    }

    public String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** True when no activity of the app is in the foreground. */
    public static boolean isRunOnBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list is taken to mean the app is in the background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named like the package is checked, and it counts as foreground only
            // at IMPORTANCE_FOREGROUND, not at the visible levels.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The body of a GET of the URL, or WebService.ERROR_NET_EXCEPTION_STR when it can't be read.
     * Blocks: not for the main thread.
     */
    public static String getStringByUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on each read keep an unresponsive server from
            // blocking the calling thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads 4096-byte blocks until end of stream, holding the whole body in memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return WebService.ERROR_NET_EXCEPTION_STR;
        } finally {
            if (conn != null) {
                // Runs on both the success and the failure path, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }

    /** Local path of the file behind a URI; see FileUtils.getRealFilePath. */
    public static String getRealFilePath(Context context, Uri uri) {
        return FileUtils.getRealFilePath(uri, context);
    }

    /** The file behind a URI, or null when it has no local path. */
    public static File getFileByUri(Context context, Uri uri) {
        String path = FileUtils.getRealFilePath(uri, context);
        // A null path means the URI could not be resolved to a local file.
        return path == null ? null : new File(path);
    }

    /** Where a downloaded note font is kept (the folder DownloadFontFlieTask writes to). */
    public static File getFontFileFromName(Context context, String name) {
        // new File(parent, child) joins these into the note_font subfolder of the files folder;
        // the leading slash does not make the child absolute.
        return new File(new File(context.getFilesDir(), "/note_font"), name);
    }

    /**
     * Logs an analytics event with one parameter, key = value, when analytics has started.
     */
    public static void reportEvenByMTA(Context context, String eventId, String key, String value) {
        // Events sent before analytics is set up are dropped, not queued.
        if (BaseApplication.mFirebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        BaseApplication.mFirebaseAnalytics.logEvent(eventId, bundle);
    }
}
