/*
 * Logs in through the Google and Facebook buttons of the login screen. For Google, the driver
 * answers the sign-in screen the app opened with an intent built by SignInAnswers. For Facebook,
 * SignInAnswers.facebook hands the answer over itself, and the test only waits. Each test then
 * checks the current user in GlobalInfo and the account record in the cloud store.
 */
package cn.quavero.cubinote.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.data.GuGuUser;

import host.AppDriver;
import host.HostBase;
import host.SignInAnswers;
import host.Standins;

import org.junit.Test;

import standin.cloud.Store;

/**
 * J3: log-in with Google or Facebook. The providers' sign-in servers can't be reached, so the
 * provider's answer is handed to the app as its SDK hands it over (SignInAnswers); from there the
 * app's own code logs in at the cloud (OpenLogin) and keeps the user with its provider and id.
 */
public class ThirdLoginJobTest extends HostBase {

    private static AppDriver loginScreen() {
        AppDriver app = AppDriver.launch();
        app.tap("guide_skip_btn");
        app.tap("Agree");
        return app;
    }

    @Test
    public void google() {
        AppDriver app = loginScreen();
        app.tap("iv_google_login");
        // RESULT_OK with the intent the sign-in screen returns; its id becomes the user's openid
        // and the store's googleId.
        app.answer(Activity.RESULT_OK, SignInAnswers.google("g-2001", "Gina G", "gina@gmail.example"));
        assertEquals(MainActivity.class, app.activity().getClass());

        GuGuUser kept = GlobalInfo.getInstance().getCurrentUser();
        assertEquals(GuGuUser.LOGIN_GOOGLE, kept.getOpenType());
        assertEquals("g-2001", kept.getOpenid());
        Store.User user = Standins.store().user(kept.getUserId());
        assertEquals("g-2001", user.googleId);
        assertEquals("Gina G", user.googleName);
    }

    /** Facebook, and the next start logs in again through OpenLogin by itself. */
    @Test
    public void facebookThenStartAgain() {
        AppDriver app = loginScreen();
        app.tap("iv_facebook_login");
        SignInAnswers.facebook("fb-3003", "Finn F");
        // There is no app.answer here: the test only waits for the app to take the answer
        // SignInAnswers handed over.
        app.idle();
        assertEquals(MainActivity.class, app.activity().getClass());
        GuGuUser kept = GlobalInfo.getInstance().getCurrentUser();
        assertEquals(GuGuUser.LOGIN_FACEBOOK, kept.getOpenType());
        assertEquals("fb-3003", kept.getOpenid());
        assertEquals("Finn F", Standins.store().user(kept.getUserId()).faceBookName);

        // close ends the process, so the launch below starts a new one. It goes straight to
        // MainActivity, and the store still holds a single user, so this second log-in reused the
        // Facebook account rather than adding one.
        app.close();
        app = AppDriver.launch();
        assertEquals(MainActivity.class, app.activity().getClass());
        assertEquals(1, Standins.store().users.size());
    }
}
