/*
 * Walks the password reset through the app's screens with AppDriver. An account is seeded in the
 * Store, and the reset mail is requested from the login screen. The mail the Store recorded is
 * checked, its link is opened with a new password, and the sign-in then uses that password. The
 * asserts on the front activity between steps only hold if the taps run in this order.
 */
package cn.quavero.cubinote.emailbind;

import static org.junit.Assert.assertEquals;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.user.LoginActivity;

import host.AppDriver;
import host.HostBase;
import host.Mailbox;
import host.Standins;

import org.junit.Test;

import standin.cloud.Store;

/**
 * J6: from the login screen's "forgot password" the user asks for a reset mail for their address,
 * sees the email check screen, resets the password through the mail's link and logs in with the
 * new one.
 */
public class ForgotPasswordJobTest extends HostBase {

    @Test
    public void resetByMail() throws Exception {
        Standins.store().addUser("carol@example.com", "oldpass", "Carol").emailActive = true;
        AppDriver app = AppDriver.launch();
        app.tap("guide_skip_btn");
        app.tap("Agree");
        app.tap("tv_forget_passwd");
        app.type("email_input", "carol@example.com");
        app.tap("email_input_next_btn");
        assertEquals(EmailCheckActivity.class, app.activity().getClass());

        Store.Mail mail = Standins.store().lastMail();
        assertEquals(GlobalInfo.sendEmailTypeFindPwd, mail.type);
        assertEquals("carol@example.com", mail.to);
        // The text is added to the mail's link so the new password reaches the reset; the sign-in
        // below only passes if it did.
        Mailbox.openLink("&password=newpass");
        app.tap("check_email_finish");
        app.tap("iv_back");
        assertEquals(LoginActivity.class, app.activity().getClass());

        app.type("et_phone_number", "carol@example.com");
        app.type("password", "newpass");
        app.tap("sign_in_button");
        assertEquals(MainActivity.class, app.activity().getClass());
    }
}
