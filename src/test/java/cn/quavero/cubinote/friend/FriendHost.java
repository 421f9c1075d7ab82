/*
 * Shared setup for the friend tests. seed() fills store, mia and zoe, which the other helpers and
 * the tests read, so it must run before logIn or deliver. logIn and logOut drive the app's own
 * screens. data builds a push payload, and deliver feeds the app the pushes FriendOps returns for
 * a user.
 */
package cn.quavero.cubinote.friend;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import standin.cloud.FriendOps;
import standin.cloud.Store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the friend, push and web log-in tests: two accounts in the cloud stand-in, log-in
 * through the app's own screens, and the pushes the stand-in holds for a user.
 */
abstract class FriendHost extends HostBase {

    Store store;
    Store.User mia;
    Store.User zoe;

    /** Seeds Mia and Zoe (confirmed email accounts). */
    void seed() {
        store = Standins.cloud().store();
        mia = store.addUser("mia@example.com", "secret1", "Mia");
        mia.emailActive = true;
        zoe = store.addUser("zoe@example.com", "secret2", "Zoe");
        zoe.emailActive = true;
    }

    /** Starts the app and logs in with the account's code and password, as a new user would. */
    static AppDriver logIn(Store.User user) {
        AppDriver app = AppDriver.launch();
        // The guide and the policy dialog are tapped only when shown, so the same helper works on
        // a first start and after a log-out.
        if (app.view("guide_skip_btn") != null) {
            app.tap("guide_skip_btn");
        }
        if (app.view("policy_dialog_ok") != null) {
            app.tap("policy_dialog_ok");
        }
        // The account's userCode goes into the field the app labels for a phone number.
        app.type("et_phone_number", user.userCode);
        app.type("password", user.password);
        app.tap("sign_in_button");
        return app;
    }

    /** Logs out through the settings page (the app then ends its process). */
    static void logOut(AppDriver app) {
        app.tap("iv_me");
        app.tap("rl_setting");
        app.tap("btn_settings_logout");
    }

    /** Push data from KEY, VALUE pairs. */
    static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new LinkedHashMap<>();
        // Keys and values alternate; an odd count leaves the last key without a value, and the
        // read past the end throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /** Hands the user's app, as FCM would, every message the stand-in holds for the user. */
    void deliver(AppDriver app, Store.User to) {
        for (Map<String, String> data : FriendOps.takePushes(store, to.userId)) {
            app.push(data);
        }
    }
}
