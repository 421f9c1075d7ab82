/*
 * Sends requests from a scanned code and accepts a pushed one. For each outcome it checks the text
 * or toast the app shows and that the Store is left unchanged.
 */
package cn.quavero.cubinote.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppDriver;
import host.Standins;

import org.junit.Test;

/**
 * What the app makes of the server's answers to a friend request (SendAddFriendMsg) and to an
 * acceptance (AddFriend).
 */
public class RequestCodesTest extends FriendHost {

    @Test
    public void requestToUnknownUserThenWithoutServer() throws Exception {
        seed();
        AppDriver app = logIn(mia);
        app.tap("iv_history");
        // 4242 matches no seeded user, so the server's answer to the request is the unknown-user
        // case.
        app.scan("AF#4242");
        app.tap("Send");
        assertTrue(app.texts().contains("This user does not exist."));

        app.tap("iv_close");
        // After Standins.stop() the second Send gets no answer from the Store, and the app shows
        // its send failure; no message is recorded.
        Standins.stop();
        app.tap("Send");
        assertTrue(app.texts().contains("Could not send the request."));
        assertTrue(store.messages.isEmpty());
    }

    @Test
    public void acceptanceRefused() {
        seed();
        AppDriver app = logIn(zoe);
        // A request the server never recorded: AddFriend refuses it.
        app.push(data("type", "1", "msgID", "5", "userID", String.valueOf(mia.userId), "userName", "Mia",
                "dateTime", "2024-05-01 10:00:00", "msgContent", "SGk-"));
        app.notification("Mia wants to add you as a friend.");
        app.tap("Accept");
        assertEquals("Failed. Please try again.", app.toast());
        // The Accept button stays after the refusal, so the user can try again.
        assertTrue(app.texts().contains("Accept"));
        assertFalse(zoe.friends.containsKey(mia.userId));
    }
}
