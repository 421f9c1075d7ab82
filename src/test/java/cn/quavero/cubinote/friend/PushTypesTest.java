/*
 * Logs in and hands the app push payloads built with data(), then reads the results through
 * Robolectric. Notifications are read by id from the NotificationManager shadow and broadcasts by
 * action from the application shadow. Stored rows come from DBManager. Broadcasts collect over the
 * whole test, so counts grow with each push. Friend pushes share notification id 19920528, notes
 * use 19920527, and printer and read pushes use 19920529, so a later push with the same id
 * replaces the earlier notification.
 */
package cn.quavero.cubinote.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.data.Message;

import host.AppDriver;
import host.PlayServices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J37: the main screen hands the install's FCM token to the cloud; each push type the messaging
 * service handles lands where its code puts it: the message table (types 1-3), the list
 * broadcasts (types 1-3), one notification per group.
 */
public class PushTypesTest extends FriendHost {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void friendRequestAndAcceptance() {
        seed();
        AppDriver app = logIn(mia);
        // Reaching the main screen is enough for the token to be in the Store, and it must be the
        // install's current FCM token.
        assertNotNull(mia.fcmToken);
        assertEquals(PlayServices.Token.current(), mia.fcmToken);
        app.push(data("type", "1", "msgID", "7", "userID", String.valueOf(zoe.userId), "userName", "Zoe",
                "dateTime", "2024-05-01 10:00:00", "msgContent", "SGk-"));
        assertEquals("Zoe wants to add you as a friend.", text(19920528));
        assertEquals(1, broadcasts("cn.quavero.cubinote.UPDATE_FRIEND_NOTICE_LISTVIEW"));

        // The friendship is recorded in the Store before the acceptance push; after the push,
        // FriendsManage holds the friend.
        store.makeFriends(mia.userId, zoe.userId);
        app.push(data("type", "2", "msgID", "8", "userID", String.valueOf(zoe.userId), "userName", "Zoe",
                "dateTime", "2024-05-01 11:00:00"));
        assertEquals("Zoe accepted your friend request.", text(19920528));
        assertEquals(2, broadcasts("cn.quavero.cubinote.UPDATE_FRIEND_NOTICE_LISTVIEW"));
        // The accepted request brings the new friend in.
        assertEquals("Zoe", FriendsManage.getInstance().getFriendById(zoe.userId).getUserName());

        // Both from Zoe: the acceptance takes the request's row.
        List<Message> rows = DBManager.getInstance(context).getFriendNoticeMessagelist(mia.userId);
        // Two pushes from the same sender leave one row: the acceptance took the request's place,
        // and its content is the text without the user's name.
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getType());
        assertEquals("accepted your friend request.", rows.get(0).getMsgContent());
    }

    @Test
    public void noteSent() {
        seed();
        AppDriver app = logIn(mia);
        app.push(data("type", "3", "msgID", "9", "userID", String.valueOf(zoe.userId), "userName", "Zoe",
                "dateTime", "2024-05-01 10:00:00", "msgContent", "Wm9l", "deviceId", "G1"));
        assertEquals("Zoe sent you a note.", text(19920527));
        assertEquals("New note", title(19920527));
        assertEquals(1, broadcasts("cn.quavero.cubinote.UPDATE_SCRIP_NOTICE_LISTVIEW"));
        List<Message> rows = DBManager.getInstance(context).getMessagelist(3, mia.userId);
        assertEquals(1, rows.size());
        // The stored row keeps the push's msgID, 9.
        assertEquals(9, rows.get(0).getMsgID());
    }

    @Test
    public void printerStateAndNoteRead() {
        seed();
        AppDriver app = logIn(mia);
        app.push(data("type", "4", "state", "2", "deviceName", "Desk"));
        assertEquals("[Desk]The printer is out of paper.", text(19920529));
        // The printer notice has no content intent, so tapping it opens nothing.
        assertNull(notification(19920529).contentIntent);
        app.push(data("type", "4", "state", "3", "deviceName", "Desk"));
        assertEquals("[Desk]The printer is working normally again.", text(19920529));

        app.push(data("type", "5", "userID", String.valueOf(zoe.userId), "userName", "Zoe"));
        assertEquals("Zoe has read your note.", text(19920529));
        // Without userName the text starts with the userID instead.
        app.push(data("type", "5", "userID", String.valueOf(zoe.userId)));
        assertEquals(zoe.userId + " has read your note.", text(19920529));

        // Printer and read pushes only notify: they store no rows of types 4 or 5 and send no list
        // broadcast.
        assertTrue(DBManager.getInstance(context).getMessagelist(4, mia.userId).isEmpty());
        assertTrue(DBManager.getInstance(context).getMessagelist(5, mia.userId).isEmpty());
        assertEquals(0, broadcasts("cn.quavero.cubinote.UPDATE_FRIEND_NOTICE_LISTVIEW")
                + broadcasts("cn.quavero.cubinote.UPDATE_SCRIP_NOTICE_LISTVIEW"));
    }

    private Notification notification(int id) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(id);
    }

    private String text(int id) {
        // The text goes through String.valueOf, so a notification without text gives the string
        // "null" rather than failing.
        return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private String title(int id) {
        return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Counts every broadcast of the action sent on the application since the test began, not only
     * since the last push.
     */
    private int broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent.size();
    }
}
