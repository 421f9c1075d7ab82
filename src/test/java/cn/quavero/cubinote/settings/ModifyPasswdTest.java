/*
 * Tests the change-password page against the user record kept in the cloud store. Each wrong input
 * puts its error on the matching field and leaves the stored password unchanged; only a correct
 * submit changes it. Both tests start from openPasswordPage, which logs in and walks from Settings
 * to the page.
 */
package cn.quavero.cubinote.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.user.LoginActivity;
import cn.quavero.cubinote.user.ProfileHost;
import host.AppDriver;

/** J8: Settings → security → change password, and the checks made before the server is asked. */
public class ModifyPasswdTest extends ProfileHost {

    private AppDriver openPasswordPage() {
        AppDriver app = logIn();
        app.tap("rl_setting");
        app.tap("tv_settings_security");
        app.tap("rl_reset_passwd");
        return app;
    }

    @Test
    public void aRightOldPasswordChangesItAndLogsOut() {
        AppDriver app = openPasswordPage();
        // The old password is checked even though the two new fields match, and a wrong one shows
        // its error on et_old_passwd.
        app.type("et_old_passwd", "wrong1");
        app.type("et_new_passwd", "newpass1");
        app.type("et_repasswd", "newpass1");
        app.tap("btn_submit");
        assertEquals(text(R.string.hint_old_passwd_error), error(app, "et_old_passwd"));

        // et_new_passwd still holds newpass1 from before, and only the old and repeat fields
        // change here. The mismatch therefore lands on et_repasswd, and the stored password stays
        // secret1.
        app.type("et_old_passwd", "secret1");
        app.type("et_repasswd", "newpass2");
        app.tap("btn_submit");
        assertEquals(text(R.string.hint_passwd_no_equre), error(app, "et_repasswd"));
        assertEquals("secret1", ann.password);

        app.type("et_repasswd", "newpass1");
        app.tap("btn_submit");
        assertEquals(text(R.string.hint_reset_passwd_success), app.toast());
        assertEquals("newpass1", ann.password);

        // Logged out: the next start asks for the account, which takes the new password only.
        app = AppDriver.launch();
        // A fresh launch after the change shows the login screen. There the old password is
        // refused and only the new one reaches MainActivity.
        assertTrue(app.activity() instanceof LoginActivity);
        app.type("et_phone_number", ann.userCode);
        app.type("password", "secret1");
        app.tap("sign_in_button");
        assertTrue(app.texts().contains(text(R.string.error_incorrect_password)));
        app.type("password", "newpass1");
        app.tap("sign_in_button");
        assertTrue(app.activity() instanceof MainActivity);
    }

    @Test
    public void submitWaitsForAllFieldsAndANewPasswordLongEnough() {
        AppDriver app = openPasswordPage();
        app.type("et_old_passwd", "secret1");
        // "abc" has three characters. With the repeat field still empty, a submit puts no error on
        // it (null), so no check runs until every field is filled.
        app.type("et_new_passwd", "abc");
        app.tap("btn_submit");
        assertNull(error(app, "et_repasswd"));

        // With all fields filled, the length check applies, and its error goes on the repeat
        // field, not on et_new_passwd.
        app.type("et_repasswd", "abc");
        app.tap("btn_submit");
        assertEquals(text(R.string.hint_passwd_min_lenth), error(app, "et_repasswd"));
        assertEquals("secret1", ann.password);
    }
}
