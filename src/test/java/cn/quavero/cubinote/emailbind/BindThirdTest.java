/*
 * Checks the linked-accounts page under settings and security. A Facebook link set on the account
 * shows its name, the unlinked Google row shows an arrow and no text, and tapping that row links
 * Google from the sign-in answer.
 */
package cn.quavero.cubinote.emailbind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.user.ProfileHost;
import host.AppDriver;
import host.SignInAnswers;

/** J9: the linked Facebook / Google accounts, as the stand-in holds them, and linking Google. */
public class BindThirdTest extends ProfileHost {

    @Test
    public void rowsShowTheLinkedAccountsAndGoogleLinksWithTheProvidersAnswer() {
        // The account is seeded first, so its Facebook fields are set before the log-in reads
        // them.
        seed();
        ann.faceBookId = "fb-42";
        ann.faceBookName = "Ann on Facebook";
        AppDriver app = logIn();
        app.tap("rl_setting");
        app.tap("tv_settings_security");
        app.tap("rl_bind_third");
        assertTrue(app.texts().contains("Ann on Facebook"));
        assertNull(app.view("bind_google_show_tv"));
        assertNotNull(app.view("bind_google_show_arrow"));

        // Google's sign-in screen asks Play services, which answers with the chosen account.
        app.tap("rl_google_bind");
        assertNotNull(app.otherApp());
        app.answer(-1, SignInAnswers.google("g-7", "Ann on Google", "ann@gmail.example"));
        assertEquals(text(R.string.third_bind_success), app.toast());
        assertEquals("g-7", ann.googleId);
        assertEquals("Ann on Google", ann.googleName);
        assertTrue(app.texts().contains("Ann on Google"));
    }
}
