/*
 * Makes the two users friends, gives the sender a device, logs in as the receiver and pushes two
 * notes. The notification opens the inbox, where one note is swiped and deleted. Reply then opens
 * the editor aimed at the sender, and Clear all empties the list.
 */
package cn.quavero.cubinote.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.main.SelectEditActivity;
import cn.quavero.cubinote.scrip.ScripSecretaryActivity;

import host.AppDriver;

import org.junit.Test;

import java.util.Collections;

/** J38: the note inbox lists the notes friends sent; delete one, reply, clear all. */
public class NoteInboxTest extends FriendHost {

    @Test
    public void listDeleteReplyClear() {
        seed();
        store.makeFriends(mia.userId, zoe.userId);
        store.addDevice("G-ZOE", "Zoe's printer", 301).userID = zoe.userId;
        AppDriver app = logIn(mia);
        for (int day = 1; day <= 2; day++) {
            // Each push is type 3 with its own msgID and day, so the inbox shows two separate
            // rows.
            app.push(data("type", "3", "msgID", String.valueOf(day), "userID", String.valueOf(zoe.userId),
                    "userName", "Zoe", "dateTime", "2024-05-0" + day + " 10:00:00", "msgContent", "Wm9l"));
        }
        app.notification("Zoe sent you a note.");
        assertEquals(ScripSecretaryActivity.class, app.activity().getClass());
        assertEquals(2, Collections.frequency(app.texts(), "Reply"));

        app.swipe("May 2, 2024");
        // Swiping the later row and tapping its end removes only that note, leaving one Reply and
        // the earlier row.
        app.tapEnd("May 2, 2024");
        assertEquals(1, Collections.frequency(app.texts(), "Reply"));
        assertTrue(app.texts().contains("May 1, 2024"));

        app.tap("Reply");
        assertEquals(SelectEditActivity.class, app.activity().getClass());
        // The editor gets the sender's user id as the userId extra; 0 would mean it was missing.
        assertEquals(zoe.userId, app.activity().getIntent().getIntExtra("userId", 0));
        app.back();

        app.tap("Clear all");
        assertTrue(app.texts().contains("No messages"));
    }
}
