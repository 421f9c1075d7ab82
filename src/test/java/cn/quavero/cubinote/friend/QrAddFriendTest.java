/*
 * Logs in, opens the scanner from the history icon and scans AF# codes. Another user's number
 * opens the request page, and Send records one message to that user. The own number shows a
 * notice, and a code whose tail is not a number is shown as plain text.
 */
package cn.quavero.cubinote.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.gugucircle.GGQAddFriendActivity;
import cn.quavero.cubinote.qr.NewQrScanActivity;

import host.AppDriver;

import org.junit.Test;

/** J34: a scanned AF#&lt;userId&gt; code opens the friend request page for that user. */
public class QrAddFriendTest extends FriendHost {

    @Test
    public void scanFriendCodeThenOwnCode() {
        seed();
        AppDriver app = logIn(mia);
        app.tap("iv_history");
        app.scan("AF#" + zoe.userId);
        assertEquals(GGQAddFriendActivity.class, app.activity().getClass());
        app.tap("Send");
        app.tap("dialog_ok");
        // Confirming the dialog returns to the scanner.
        assertEquals(NewQrScanActivity.class, app.activity().getClass());
        assertEquals(1, store.messages.size());
        assertEquals(zoe.userId, store.messages.get(0).toUserID);

        app.scan("AF#" + mia.userId);
        assertTrue(app.texts().contains("This is your own code."));

        // A friend code without a user number is shown as the text it holds.
        app.back();
        app.scan("AF#zoe");
        assertTrue(app.texts().contains("AF#zoe"));
    }
}
