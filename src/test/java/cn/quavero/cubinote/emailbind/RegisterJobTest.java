/*
 * Drives registration through AppDriver and checks the Store afterwards. The first case registers,
 * opens the activation link, finishes on the main screen and launches again to see the start skip
 * the login. The second case seeds the same address first and expects the form to stay, showing
 * the app's own message.
 */
package cn.quavero.cubinote.emailbind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.R;

import host.AppDriver;
import host.HostBase;
import host.Mailbox;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Store;

/**
 * J4, J5 and the start's auto-login (S): a new user registers with a nickname, an email and a
 * password, follows the activation mail's link, finishes and reaches the main screen; the next
 * start logs in by itself. An address registered before gets the app's "already registered".
 */
public class RegisterJobTest extends HostBase {

    @Test
    public void registerVerifyAndStartAgain() throws Exception {
        AppDriver app = AppDriver.launch();
        app.tap("guide_skip_btn");
        app.tap("Agree");
        app.tap("tv_register");
        app.type("register_nick_name_input", "Alice");
        app.type("register_email_input", "alice@example.com");
        app.type("register_password_input", "secret12");
        app.tap("register_submit_btn");
        assertEquals(EmailCheckActivity.class, app.activity().getClass());

        Store.Mail mail = Standins.store().lastMail();
        assertEquals(GlobalInfo.sendEmailTypeActivate, mail.type);
        assertEquals("alice@example.com", mail.to);
        // An empty extra opens the activation link exactly as the Store recorded it.
        Mailbox.openLink("");
        app.tap("check_email_finish");
        app.tap("dialog_btn_2");
        assertEquals(MainActivity.class, app.activity().getClass());

        // The app is closed first so that the second launch goes through the start again; landing
        // on MainActivity shows the log-in was kept.
        app.close();
        app = AppDriver.launch();
        assertEquals(MainActivity.class, app.activity().getClass());
        // The account the registration created must end with its email marked active.
        assertTrue(Standins.store().findUser("alice@example.com").emailActive);
    }

    @Test
    public void emailRegisteredTwice() {
        Standins.store().addUser("erin@example.com", "firstpw", "Erin");
        AppDriver app = AppDriver.launch();
        app.tap("guide_skip_btn");
        app.tap("Agree");
        app.tap("tv_register");
        app.type("register_nick_name_input", "Erin again");
        app.type("register_email_input", "erin@example.com");
        app.type("register_password_input", "secondpw");
        app.tap("register_submit_btn");
        assertEquals(RegisterActivity.class, app.activity().getClass());
        // The expected text comes from the string resource rather than a literal, so it matches
        // whatever the resources hold for the running configuration.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.email_register_already), app.toast());
    }
}
