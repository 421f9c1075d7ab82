/*
 * Combines static constants and flags read anywhere with a lazily created singleton. The singleton
 * holds the logged-in user, a bitmap passed between screens and the Volley queue.
 * getInstance(Context) stores the application context in the static mContext, which the server and
 * printer settings, the stored user and the request queue all depend on; until then the settings
 * fall back to built-in defaults. Every getInstance call also rebuilds wifiConfigUri from the
 * printer_host setting, so a changed preference shows up in that field after the next call.
 */
package cn.quavero.cubinote;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.GuGuUser;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * App-wide state and constants: the application context, the logged-in user, the image handed from
 * one screen to the next, the server and printer addresses, and the codes shared with the server.
 */
public class GlobalInfo {

    /**
     * Name of the SharedPreferences file that all settings are read from.
     */
    private static final String PREFERENCES = "cn.quavero.cubinote";

    public static final String URL_HEAD2 = "http://";

    /** Path of the Wi-Fi set-up endpoint on the printer's own hotspot. */
    private static final String WIFI_CONFIG_PATH = "/sys/network";

    /** Wi-Fi set-up address of the printer, recomputed from getPrinterHost by getInstance. */
    public static String wifiConfigUri;

    /**
     * Application context kept for the life of the process; set by getInstance(Context) and used
     * by readSetting, getRequestQueue and getCurrentUser.
     */
    public static Context mContext;

    /** Hotspot name prefixes of the printers: Pro models (types 301, 302, 304), Home models (601-603). */
    public static final String CUBINOTE_PRO_DEVICE_SSID = "Cubinote-Pro-";
    public static final String CUBINOTE_HOME_DEVICE_SSID = "Cubinote-Home-";
    /** Prefix of the hotspot to look for (any model); set to the model's prefix before a Wi-Fi set-up. */
    public static String DEVICE_SSID = "Cubinote-";

    /** The device whose Wi-Fi is being set up. */
    public static Device connectWifiDevice;
    /** The Bluetooth printer in use, if any. */
    public static Device bleDevice;

    /** Values of the "configStatus" extra of HandConfigResultActivity. */
    public static final int configSuccess = 1;
    public static final int configFail = -1;

    /** Print states of a note in the history (the server's print flag uses the same values). */
    public static final int printSuccess = 1;
    public static final int serverPrintFailure = 0;

    /** Values of the "emailOptionType" extra of EmailOptionActivity. */
    public static final String emailOptionFindPwd = "emailOptionFindPwd";
    public static final String emailOptionPhoneBind = "emailOptionPhoneBind";
    public static final String emailOptionThirdBind = "emailOptionThirdBind";

    /** Values of the "emailCheckType" extra of EmailCheckActivity. */
    public static final String emailCheckRegister = "emailCheckRegister";
    public static final String emailCheckBind = "emailCheckBind";
    public static final String emailCheckFindPwd = "emailCheckFindPwd";
    public static final String emailCheckActivateToMain = "emailCheckActivateToMain";

    /** sendEmailType of a "sendEmail" request. */
    public static final int sendEmailTypeActivate = 1;
    public static final int sendEmailTypeBind = 2;
    public static final int sendEmailTypeFindPwd = 3;

    /** Server codes of a "sendEmail" request. */
    public static final int emailSendSuccess = 1;
    public static final int emailSendFail = 0;
    public static final int emailSendNoExist = -1;
    public static final int emailSendBindedExist = -2;

    /** Server codes of a "checkEmail" request. */
    public static final int emailIsActvate = 1;
    public static final int emailIsNoActvate = 0;
    public static final int emailIsNoExist = -1;

    /** Server codes of a "bindThirdPart" request. */
    public static final int thirdBindSuccess = 1;
    public static final int thirdBindFail = 0;
    public static final int thirdBindFailExist = -1;

    /** Folder in the external cache for cached pictures. */
    public static final String cacheDirName = "cubinote_cache";

    /** Height in pixels that a picture printed from a web page is cut down to. */
    public static final int imageMinHeight = 3000;

    /** No network at start: the app runs without a server. */
    public static boolean OFFLINE_MODE = false;
    /** Set when an email-print mapping changed, so the device list reloads. */
    public static boolean refreshActiveDevice = false;

    public boolean hasNewFeedback = false;
    /** Whether leaving the editing screen offers to keep the note as a draft. */
    public boolean saveDraftFlag = false;

    private static GlobalInfo instance;

    private GuGuUser currentUser;
    private Bitmap bitmapTemp;
    private RequestQueue requestQueue;

    private GlobalInfo() {
    }

    public static synchronized GlobalInfo getInstance() {
        if (instance == null) {
            instance = new GlobalInfo();
        }
        // Rebuilt on every call, not only on creation: the scheme, the current printer host and
        // WIFI_CONFIG_PATH joined together.
        wifiConfigUri = "http://" + instance.getPrinterHost() + WIFI_CONFIG_PATH;
        return instance;
    }

    public static synchronized GlobalInfo getInstance(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            // The application context is preferred so that the static field holds no activity; if
            // it is null, the context passed in is kept as given.
            mContext = app != null ? app : context;
        }
        return getInstance();
    }

    /** The one Volley queue that the lists and pages load avatars through, made at first use. */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Needs mContext, so getInstance(Context) must have run before the first call.
            requestQueue = Volley.newRequestQueue(mContext);
        }
        return requestQueue;
    }

    /** Address suffix of the email-print addresses of the printers. */
    public static String cubinoteEmail() {
        return "@cubinote.invalid";
    }

    /**
     * The logged-in user; when none is set, the one stored by GuGuUser.saveUser (or null).
     */
    public GuGuUser getCurrentUser() {
        // Only a non-null user is cached, so a null result is looked up again on each call, and
        // setCurrentUser(null) makes the next call read the stored user again.
        if (currentUser == null && mContext != null) {
            currentUser = GuGuUser.getCurrentUser(mContext);
        }
        return currentUser;
    }

    public void setCurrentUser(GuGuUser user) {
        this.currentUser = user;
    }

    public boolean hasLogin() {
        return getCurrentUser() != null;
    }

    public Bitmap getBitmapTemp() {
        return bitmapTemp;
    }

    public void setBitmapTemp(Bitmap bitmap) {
        // One slot only: a second set replaces the first bitmap, even if it has not been read yet.
        this.bitmapTemp = bitmap;
    }

    /**
     * Scheme of server n (1 the cloud server, 2 the email-print server), read on every call.
     */
    public String getHttpHead(int n) {
        // n only goes into the key, e.g. server_head_1; a stored value wins over the default.
        return readSetting("server_head_" + n, "http://");
    }

    /**
     * host[:port] of server n (1 the cloud server, 2 the email-print server), read on every call.
     */
    public String getServerIp(int n) {
        // Any n other than 2 gets the cloud server's default host.
        return readSetting("server_ip_" + n, n == 2 ? "mail.cubinote.invalid" : "cloud.cubinote.invalid");
    }

    /** Address of the printer on its own hotspot, read on every call. */
    public String getPrinterHost() {
        return readSetting("printer_host", "192.168.10.1");
    }

    private String readSetting(String key, String defaultValue) {
        // Before a context is stored, the defaults are returned instead of failing.
        if (mContext == null) {
            return defaultValue;
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }
}
