/*
 * Holds app-wide state and startup work. onCreate stores the singleton, creates two external cache
 * folders, initialises Firebase, saves the installation ID in shared preferences under "fid", and
 * starts analytics and the Facebook SDK. BaseActivity fills and empties a static list of live
 * activities, which finishAllActivity and isAlive read. checkUpdate asks the server for version
 * data at most once until hasCheckVersion is reset. The asynchronous callback then picks the
 * update text by system language and shows showUpdateDialog on the activity that asked. When
 * ClientFlag is 1, either dialog button ends the process.
 */
package cn.quavero.cubinote;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.LanguageUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.data.AppNewVersion;
import cn.quavero.cubinote.data.AppVersionData;
import cn.quavero.cubinote.settings.SettingsActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    /**
     * Taken from the server's mandatory-update value. When it is 1, both buttons of the update
     * dialog terminate the app. It is static, so it keeps its value for the rest of the process.
     */
    public static int ClientFlag = 0;
    public static String SMS_APPKEY = "YOUR_SMS_APP_KEY";
    public static String SMS_APPSECRET = "YOUR_SMS_APP_SECRET";
    /**
     * Static and shared. Entries stay until removeActivity is called, so each activity is held
     * until its onDestroy runs.
     */
    private static List<Activity> activities = new ArrayList<>();
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Assigned in onCreate; restartApp starts the new activity through it.
     */
    protected static BaseApplication instance = null;
    /**
     * Guard that keeps checkUpdate to one request. Only onTerminate or a callback that finds the
     * requesting activity gone sets it back to false.
     */
    boolean hasCheckVersion = false;
    public TextView tvLocation = null;
    // Logs the uncaught exception and restarts the app
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            CommonAPI.PrintLog("******* app restart ***********");
            if (ex != null) {
                CommonAPI.PrintLog("Exception=" + CommonAPI.throwableToString(ex));
            } else {
                CommonAPI.PrintLog("Exception= null can't catch exception!!!");
            }
            // restartApp kills the process, so control never returns to the crashed thread.
            BaseApplication.this.restartApp();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalInfo.getInstance(getApplicationContext());
        instance = this;
        File cacheDir = new File(getExternalCacheDir(), "quavero_imag");
        if (!cacheDir.exists()) {
            // mkdirs also creates missing parent folders; the exists check skips it on later
            // launches.
            cacheDir.mkdirs();
        }
        File appDir = new File(getExternalCacheDir(), GlobalInfo.cacheDirName);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The Firebase init provider of the library manifests is not merged here, so the default
        // app is initialised before the first Firebase call, as that provider does.
        FirebaseApp.initializeApp(this);
        // The ID arrives asynchronously. On success it is written with apply, which saves in the
        // background. On failure it is only logged, and any previously stored "fid" stays.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    CommonAPI.PrintLog("Installations", "Installation ID: " + task.getResult());
                    SharedPreferences preferences = BaseApplication.this.getSharedPreferences("cn.quavero.cubinote", 0);
                    preferences.edit().putString("fid", task.getResult()).apply();
                    return;
                }
                CommonAPI.PrintLog("Installations", "Unable to get Installation ID");
            }
        });
        // Static, so other classes can log analytics events without a context.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        CommonAPI.PrintLog("onLowMemory");
        // System.gc is only a request; the runtime may ignore it.
        System.gc();
    }

    /**
     * The start intent is handed to the system before the process is killed. StartPageActivity
     * therefore launches in a new process.
     */
    public void restartApp() {
        Intent intent = new Intent(this, StartPageActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    public boolean getHasCheckVersion() {
        return this.hasCheckVersion;
    }

    /**
     * The view is inflated with the application's inflater but the dialog is created on the given
     * activity. Binding opens SettingsActivity with extra fragmentNumber 5 and then cancels the
     * dialog.
     */
    public void showBondDeviceDialog(final Activity activity) {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_hint2, null);
        TextView messageTV = (TextView) view.findViewById(R.id.tv_message);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        messageTV.setText(getString(R.string.hint_bond_device_first));
        final CommonButton btn = (CommonButton) view.findViewById(R.id.dialog_ok);
        btn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn.resetText(getString(R.string.bind_it));
        final Dialog mDialog = CustomDailogFactory.createDialog(activity, view, false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent devIntent = new Intent(activity.getBaseContext(), SettingsActivity.class);
                devIntent.putExtra("fragmentNumber", 5);
                activity.startActivity(devIntent);
                mDialog.cancel();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    /**
     * Remembers the requesting activity so the asynchronous version callback knows where to show
     * the dialog.
     */
    Activity updataActivity = null;

    /**
     * The checks run in order: direct-connect mode, then no network, then an earlier check. Any of
     * them returns without a request. The flag is set before the request, so a second call while
     * the first is in flight returns at the third check.
     */
    public void checkUpdate(Activity act) {
        if (WifiAdmin.getInstance(act).isDerectConnecMode()) {
            return;
        }
        if (!WifiAdmin.IsNetworkAvailable(act, false, null)) {
            return;
        }
        if (this.hasCheckVersion) {
            return;
        }
        this.hasCheckVersion = true;
        this.updataActivity = act;
        try {
            String pn = getPackageName();
            PackageInfo pi = getPackageManager().getPackageInfo(pn, 0);
            String vn = pi.versionName;
            // The installed versionName is sent. If the lookup fails, the trace is printed and the
            // flag stays true, so no retry happens until it is reset.
            new HttpPresenterImpl(this.getAppVersionInfo).getAppVersionInfo(vn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUpdateDialog(final Activity activity, String updateText) {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_update_prompt, null);
        TextView messageTV = (TextView) view.findViewById(R.id.tv_message);
        // Null text, or text of length 0 or 1, falls back to the default update string; "" and "-"
        // both fall back.
        if (updateText == null || updateText.length() <= 1) {
            messageTV.setText(getString(R.string.hint_update_soft));
        } else {
            messageTV.setText(updateText);
        }
        final CommonButton btn = (CommonButton) view.findViewById(R.id.dialog_ok);
        btn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btn.resetText(getString(R.string.hint_update_now));
        ImageView cancel = (ImageView) view.findViewById(R.id.dialog_cancel);
        final Dialog mDialog = CustomDailogFactory.createDialog(activity, view, false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                String pn = BaseApplication.this.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A market: URI with this package name opens the store listing. NEW_TASK is
                // required because the start uses the application context.
                intent.setData(Uri.parse("market://details?id=" + pn));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.this.startActivity(intent);
                // Mandatory update: onTerminate finishes every listed activity, then System.exit
                // ends the process.
                if (BaseApplication.ClientFlag == 1) {
                    BaseApplication.this.onTerminate();
                    activity.finish();
                    System.exit(0);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the flag at 1, System.exit does not return, so the cancel below is reached
                // only for optional updates.
                if (BaseApplication.ClientFlag == 1) {
                    BaseApplication.this.onTerminate();
                    activity.finish();
                    System.exit(0);
                }
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    public void addActivity(Activity activity) {
        // A repeated add stores the same activity twice, and each removeActivity call drops only
        // one copy.
        activities.add(activity);
        CommonAPI.PrintLog("addActivity =" + activity.getLocalClassName());
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
        CommonAPI.PrintLog("addActivity =" + activity.getLocalClassName());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Clearing the flag lets the next checkUpdate call query the server again.
        this.hasCheckVersion = false;
        finishAllActivity();
    }

    public void finishAllActivity() {
        if (activities.size() > 0) {
            // finish only asks for destruction; each entry leaves the list later in its own
            // onDestroy, not during this loop.
            for (Activity activity : activities) {
                if (activity != null) {
                    CommonAPI.PrintLog("^^^^^Finish Activity =" + activity.getLocalClassName());
                    activity.finish();
                }
            }
        }
    }

    public static boolean isAlive() {
        // The list is created at class load, so this is true whenever at least one activity is
        // registered.
        return activities != null && activities.size() > 0;
    }

    private HttpViewCallBack.GetAppVersionInfo getAppVersionInfo = new HttpViewCallBack.GetAppVersionInfo() {
        @Override
        public void loading() {
        }

        @Override
        public void returnAppVersionInfo(AppVersionData data, int flag) {
            String updateText;
            if (data == null || data.getState() == null || data.getState().isEmpty()) {
                // Returns without clearing hasCheckVersion, so no further check runs in this
                // process unless onTerminate resets the flag.
                return;
            }
            // Only the first entry is read.
            AppNewVersion mAppNewVersion = (AppNewVersion) data.getState().get(0);
            if (mAppNewVersion != null) {
                // The value is parsed as an integer; a non-numeric value throws
                // NumberFormatException out of the callback.
                BaseApplication.ClientFlag = Integer.valueOf(mAppNewVersion.getMandatoryUpdate()).intValue();
                int mSysLaguageType = LanguageUtil.currentSysLaguageType(BaseApplication.this.getApplicationContext());
                // Each language type from 1 to 8 picks its own text field, for example 3 reads the
                // Japanese content. Type 1 and every unknown type use the English text.
                switch (mSysLaguageType) {
                    case 1:
                        updateText = mAppNewVersion.getUpdateContentEnglish();
                        break;
                    case 2:
                        updateText = mAppNewVersion.getUpdateContentZh();
                        break;
                    case 3:
                        updateText = mAppNewVersion.getUpdateContent_Japanese();
                        break;
                    case 4:
                        updateText = mAppNewVersion.getUpdateContent_French();
                        break;
                    case 5:
                        updateText = mAppNewVersion.getUpdateContent_Italian();
                        break;
                    case 6:
                        updateText = mAppNewVersion.getUpdateContent_German();
                        break;
                    case 7:
                        updateText = mAppNewVersion.getUpdateContent_Portuguese();
                        break;
                    case 8:
                        updateText = mAppNewVersion.getUpdateContent_Spanish();
                        break;
                    default:
                        updateText = mAppNewVersion.getUpdateContentEnglish();
                        break;
                }
                Activity target = BaseApplication.this.updataActivity;
                // If the requesting activity is gone or finishing, the flag is reset so a later
                // checkUpdate tries again.
                if (target == null || target.isFinishing()) {
                    BaseApplication.this.hasCheckVersion = false;
                    return;
                }
                BaseApplication.this.showUpdateDialog(target, updateText);
            }
        }
    };
}
