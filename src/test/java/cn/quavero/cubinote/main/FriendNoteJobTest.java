/*
 * Sends a note from a friend's row when Carol owns two printers. The device picker must list both,
 * the picked printer must get a job addressed from Bob to Carol, and the store must record a
 * notice to Carol that names that printer.
 */
package cn.quavero.cubinote.main;

import static org.junit.Assert.assertEquals;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.scrip.PrintTests;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.Store;

/**
 * J19, J20: a note to a friend, from the friend's row on the Friends tab. The device picker
 * offers the friend's two printers; the one picked gets the job, and the friend gets the notice.
 */
public class FriendNoteJobTest extends HostBase {

    @Test
    public void noteToFriendsPickedPrinter() {
        Store.User bob = PrintTests.bobWithPrinter();
        Store.User carol = PrintTests.carolWithPrinters(bob);
        AppDriver app = PrintTests.logIn(bob);
        app.tap("mainmenu_friend");
        app.tap("Carol");
        app.tap(RuntimeEnvironment.getApplication().getString(R.string.main_text));
        app.type("customEditor", "Dinner at eight?");
        app.tap("iv_edit_print");
        List<String> offered = app.texts();
        assertEquals(true, offered.contains("Kitchen") && offered.contains("Office"));
        app.tap("Office");
        app.tap("dialog_ok");

        List<Store.PrintJob> jobs = Standins.store().printJobs();
        assertEquals(1, jobs.size());
        // Office's device id is CAROL0002, so the job goes there and not to Bob's own printer.
        assertEquals("CAROL0002", jobs.get(0).guid);
        assertEquals(bob.userId, jobs.get(0).fromUserId);
        assertEquals(carol.userId, jobs.get(0).toUserId);
        // The notice is taken as the last stored message, so it must be the newest message the
        // print produced.
        Store.Message notice = Standins.store().messages.get(Standins.store().messages.size() - 1);
        assertEquals(3, notice.type);
        assertEquals(carol.userId, notice.toUserID);
        assertEquals(bob.userId, notice.userID);
        assertEquals("CAROL0002", notice.deviceId);
    }
}
