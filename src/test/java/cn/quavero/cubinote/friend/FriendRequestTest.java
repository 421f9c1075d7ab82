/*
 * The receiving account is logged in while the request is posted straight through WebService. The
 * pushes the Store holds are then delivered, and the notification opens the request page. After
 * Accept, the friendship is checked in the Store and in both accounts' friend tabs, the second
 * after logging out and in as the sender.
 */
package cn.quavero.cubinote.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.friend.AddFriendActivity;
import cn.quavero.cubinote.webservice.WebService;

import host.AppDriver;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** J35: a friend request pushed to the other account, accepted in its friend notices. */
public class FriendRequestTest extends FriendHost {

    @Test
    public void requestPushedThenAcceptedMakesBothFriends() {
        seed();
        AppDriver app = logIn(zoe);
        // Mia's phone sends her request while Zoe's app runs.
        Message request = new Message();
        request.setUserID(mia.userId);
        request.setToUserID(zoe.userId);
        request.setMsgContent(Base64.getEncoder().encodeToString("Hi, I am Mia".getBytes(StandardCharsets.UTF_8)));
        // The call must return 0 for the steps below to have a request to show.
        assertEquals(0, new WebService().sendAddFriendMsg(request.toJson()));

        deliver(app, zoe);
        app.notification("Mia wants to add you as a friend.");
        assertEquals(AddFriendActivity.class, app.activity().getClass());
        assertTrue(app.texts().contains("Hi, I am Mia"));
        app.tap("Accept");
        assertTrue(app.texts().contains("Added"));
        assertTrue(zoe.friends.containsKey(mia.userId));

        app.tap("iv_back");
        app.tap("mainmenu_friend");
        assertTrue(app.texts().contains("Mia"));

        logOut(app);
        app = logIn(mia);
        app.tap("mainmenu_friend");
        assertTrue(app.texts().contains("Zoe"));
    }
}
