/*
 * A web log-in is created in the Store and its code scanned. Scanning binds the code to the
 * logged-in user without authorising it. btn_sure_login then authorises it and returns to
 * MainActivity. The same code scanned again is refused.
 */
package cn.quavero.cubinote.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.qr.WebAuthLoginActivity;

import host.AppDriver;

import org.junit.Test;

import standin.cloud.FriendOps;
import standin.cloud.Store;

/** J39: the web site's log-in code scanned and confirmed with the phone. */
public class WebLoginTest extends FriendHost {

    @Test
    public void scanThenConfirm() {
        seed();
        AppDriver app = logIn(mia);
        String code = FriendOps.newWebLogin(store, "https://web.example");
        // newWebLogin adds the only entry, so the first value of webLogins is this log-in.
        Store.WebLogin login = store.webLogins.values().iterator().next();
        app.tap("iv_history");
        app.scan(code);
        assertEquals(WebAuthLoginActivity.class, app.activity().getClass());
        assertEquals(mia.userId, login.userId);
        assertFalse(login.authorised);

        app.tap("btn_sure_login");
        assertTrue(login.authorised);
        assertEquals(MainActivity.class, app.activity().getClass());
        assertEquals("Web log-in confirmed", app.toast());

        // A used code is refused: the page offers to scan again.
        app.tap("iv_history");
        app.scan(code);
        assertTrue(app.texts().contains("This log-in code has expired."));
        app.tap("Scan again");
        // Scan again leads back to the scanner.
        assertEquals("cn.quavero.cubinote.qr.NewQrScanActivity", app.activity().getClass().getName());
    }
}
