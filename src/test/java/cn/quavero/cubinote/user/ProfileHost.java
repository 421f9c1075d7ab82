/*
 * Shared setup for the profile and settings tests. seed adds one confirmed email account to the
 * cloud store and keeps it in ann, whose fields the tests read after acting on the screens; logIn
 * signs in with that account through AppDriver.
 */
package cn.quavero.cubinote.user;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import host.AppDriver;
import host.HostBase;
import host.Standins;
import standin.cloud.Store;

/**
 * Base of the profile, password, linked-account and note-settings tests: Ann's account in the
 * cloud stand-in, and log-in through the app's own screens.
 */
public abstract class ProfileHost extends HostBase {

    protected Store.User ann;

    /** Ann, a confirmed email account with the password "secret1". */
    protected Store.User seed() {
        ann = Standins.cloud().store().addUser("ann@example.com", "secret1", "Ann");
        ann.emailActive = true;
        return ann;
    }

    /** Starts the app as a new user would, logs in with Ann's account and opens the Me tab. */
    protected AppDriver logIn() {
        // A subclass that changes the store before log-in calls seed itself first. Otherwise logIn
        // seeds here, and a second logIn reuses the same record.
        if (ann == null) {
            seed();
        }
        AppDriver app = AppDriver.logIn(ann.userCode, ann.password);
        app.tap("iv_me");
        return app;
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The error a field shows, or null. */
    protected static String error(AppDriver app, String field) {
        CharSequence error = ((TextView) app.view(field)).getError();
        // Unlike LoginJobTest's helper, the text is not trimmed.
        return error == null ? null : error.toString();
    }
}
