/*
 * Searches from the home menu's add-friend page: first for a number that matches nobody, then by
 * email, then by the user's ggNumber. It then sends a request with a message and checks the
 * Store's message list field by field.
 */
package cn.quavero.cubinote.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppDriver;

import org.junit.Test;

import standin.cloud.Store;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** J33: adding a friend found by number or email, with a message. */
public class AddFriendTest extends FriendHost {

    @Test
    public void searchByNumberAndEmailThenSendRequest() {
        seed();
        AppDriver app = logIn(mia);
        app.tap("iv_home_more");
        app.tap("ll_add_friend");

        app.type("et_search", "404404");
        app.tap("iv_search");
        assertTrue(app.texts().contains("No user found."));

        app.type("et_search", "zoe@example.com");
        app.tap("iv_search");
        assertTrue(app.texts().contains("Zoe"));

        app.type("et_search", zoe.ggNumber);
        app.tap("iv_search");
        app.tap("Add");
        app.type("et_verify_content", "Hi, I am Mia from the office");
        app.tap("Send");
        assertTrue(app.texts().contains("Friend request sent."));

        assertEquals(1, store.messages.size());
        Store.Message request = store.messages.get(0);
        // The request is stored as type 1, from the logged-in user to the one found.
        assertEquals(1, request.type);
        assertEquals(mia.userId, request.userID);
        assertEquals(zoe.userId, request.toUserID);
        assertEquals("Hi, I am Mia from the office",
                new String(Base64.getDecoder().decode(request.msgContent.replace('-', '+')), StandardCharsets.UTF_8));
        assertFalse(zoe.friends.containsKey(mia.userId));
    }
}
