/*
 * Runs the login screen from a fresh launch, after the guide and the terms. It tries a blank
 * account, then a wrong password, then the right one, and checks each field's error text and which
 * activity is in front.
 */
package cn.quavero.cubinote.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.R;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J2: log-in with an account and a password from the login screen. An account of only spaces gets
 * the field's hint as its error, a wrong password the password field's error, the right one opens
 * the main screen.
 */
public class LoginJobTest extends HostBase {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Trims the error, so a message with spaces around it still equals the string resource. Gives
     * null when the field shows no error.
     */
    private static String error(AppDriver app, String field) {
        CharSequence error = ((TextView) app.view(field)).getError();
        return error == null ? null : error.toString().trim();
    }

    @Test
    public void logIn() {
        // Marked emailActive, as ProfileHost.seed does, so the account counts as confirmed.
        Standins.store().addUser("bob@example.com", "rightpw", "Bob").emailActive = true;
        AppDriver app = AppDriver.launch();
        app.tap("guide_skip_btn");
        app.tap("Agree");

        // Three spaces count as an empty account: the field gets its hint as the error even though
        // a password is typed.
        app.type("et_phone_number", "   ");
        app.type("password", "rightpw");
        app.tap("sign_in_button");
        assertEquals(text(R.string.hint_input_user_name), error(app, "et_phone_number"));

        app.type("et_phone_number", "bob@example.com");
        app.type("password", "wrongpw");
        app.tap("sign_in_button");
        // A wrong password keeps the login screen in front and puts the error on the password
        // field, not on the account.
        assertEquals(LoginActivity.class, app.activity().getClass());
        assertEquals(text(R.string.error_incorrect_password), error(app, "password"));

        app.type("password", "rightpw");
        app.tap("sign_in_button");
        assertEquals(MainActivity.class, app.activity().getClass());
    }
}
