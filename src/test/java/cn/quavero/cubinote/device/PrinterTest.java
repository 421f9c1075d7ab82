package cn.quavero.cubinote.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.GuGuUser;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.robolectric.RuntimeEnvironment;

import standin.cloud.Store;

/**
 * Base of the printer tests: an account on the cloud stand-in that the app has logged in with
 * before (so the start page logs in by itself), and the app started from its launcher.
 */
abstract class PrinterTest extends HostBase {

    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";

    private Store.User user;

    /** The account logged in on the app (added to the cloud stand-in on first use). */
    Store.User user() {
        // The account is created once per test instance and marked email-confirmed, so the log-in
        // routes to the main screen rather than the email screens.
        if (user == null) {
            user = Standins.store().addUser(EMAIL, PASSWORD, "Ann");
            user.emailActive = true;
        }
        return user;
    }

    /** Stores the account on the phone as the last log-in and starts the app: it logs in. */
    AppDriver launchSignedIn() {
        user();
        Context context = RuntimeEnvironment.getApplication();
        // isFirstIn false skips the guide, and the saved GuGuUser gives the start page the
        // credentials it logs in with.
        context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
        GuGuUser stored = new GuGuUser();
        stored.setUserCode(EMAIL);
        stored.setPasswd(PASSWORD);
        stored.saveUser(context);
        AppDriver app = AppDriver.launch();
        assertTrue("not logged in", app.view("iv_me") != null || app.screen() == null);
        return app;
    }

    /** The run's printer, bound to the account. */
    Store.Device ownPrinter() {
        Store.Device printer = Standins.store().device(Standins.PRINTER_GUID);
        printer.userID = user().userId;
        printer.name = "Kitchen";
        return printer;
    }

    /** Logs in and opens Me, My device, and the settings of the printer shown as NAME. */
    AppDriver openSettings(String name) {
        return launchSignedIn().tap("iv_me").tap("rl_mydevice").tap(name);
    }

    /** Whether the switch shows "on". */
    static boolean on(AppDriver app, String id) {
        ImageView view = (ImageView) app.view(id);
        // The switch counts as on when its drawable was made from switch_on, read through
        // Robolectric's shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.switch_on;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
