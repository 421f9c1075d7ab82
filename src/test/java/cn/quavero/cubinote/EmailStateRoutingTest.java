package cn.quavero.cubinote;

import static org.junit.Assert.assertEquals;

import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.emailbind.EmailCheckActivity;

import host.AppDriver;
import host.HostBase;
import host.Mailbox;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Store;

/**
 * The routing after log-in by the user's email state (StartPageActivity): none bound → bind one
 * (BindEmailJobTest), bound and confirmed → main screen (LoginJobTest), bound but not confirmed →
 * the email check screen, which sends the activation mail again, then the main screen.
 */
public class EmailStateRoutingTest extends HostBase {

    @Test
    public void emailStates() {
        GuGuUser user = new GuGuUser();
        assertEquals(GuGuUser.EMAIL_NO_BIND_NO_ACTIVE, user.emailIsActive());
        // An address of one space still counts as no email bound, so blank input is treated like
        // none.
        user.setEmail(" ");
        assertEquals(GuGuUser.EMAIL_NO_BIND_NO_ACTIVE, user.emailIsActive());
        user.setEmail("kim@example.com");
        assertEquals(GuGuUser.EMAIL_BIND_NO_ACTIVE, user.emailIsActive());
        // A bound address only becomes bound and active once the active flag is set; the address
        // alone is not enough.
        user.setEmailActive(GuGuUser.EMAIL_ACTIVE);
        assertEquals(GuGuUser.EMAIL_BIND_AND_ACTIVE, user.emailIsActive());
    }

    @Test
    public void unconfirmedEmailGoesToTheCheckScreen() throws Exception {
        Store.User kim = Standins.store().addUser("kim@example.com", "kimpass", "Kim");
        // The account is added without emailActive, so the log-in sees a bound but unconfirmed
        // address.
        AppDriver app = AppDriver.logIn("kim@example.com", "kimpass");
        assertEquals(EmailCheckActivity.class, app.activity().getClass());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.email_activate),
                app.texts().get(0));
        assertEquals(kim.userId, Standins.store().lastMail().userId);

        Mailbox.openLink("");
        app.tap("check_email_finish");
        assertEquals(MainActivity.class, app.activity().getClass());
    }
}
