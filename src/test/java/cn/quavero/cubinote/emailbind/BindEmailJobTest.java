package cn.quavero.cubinote.emailbind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.MainActivity;

import host.AppDriver;
import host.HostBase;
import host.Mailbox;
import host.Standins;

import org.junit.Test;

import standin.cloud.Store;

/**
 * J7: an account made with a phone number and no email logs in, is sent to bind an address
 * (EmailOptionActivity), gets the binding mail (EmailCheckActivity), follows its link and
 * finishes on the main screen.
 */
public class BindEmailJobTest extends HostBase {

    @Test
    public void phoneAccountBindsAnEmail() throws Exception {
        Store.User dan = Standins.store().addUser("5550123", "phonepw", "Dan");
        AppDriver app = AppDriver.logIn("5550123", "phonepw");
        assertEquals(EmailOptionActivity.class, app.activity().getClass());
        // The option screen greets the user by the display name stored on the cloud account.
        assertTrue(app.texts().toString().contains("Hi Dan"));

        app.type("email_input", "dan@example.com");
        app.tap("email_input_next_btn");
        assertEquals(EmailCheckActivity.class, app.activity().getClass());
        Store.Mail mail = Standins.store().lastMail();
        assertEquals(GlobalInfo.sendEmailTypeBind, mail.type);
        assertEquals(dan.userId, mail.userId);

        Mailbox.openLink("");
        app.tap("check_email_finish");
        assertEquals(MainActivity.class, app.activity().getClass());
        // The bound address is now on the app's current user.
        assertEquals("dan@example.com", GlobalInfo.getInstance().getCurrentUser().getEmail());
    }
}
