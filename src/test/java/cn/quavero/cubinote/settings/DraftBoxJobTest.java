/*
 * Drives the app through its own screens to test the draft box from start to end. A text note
 * saved from the editor is stored as the user's only draft. Re-editing it and saving adds a second
 * draft rather than changing the first. Forwarding one to another user's printer makes exactly one
 * print job, and deleting one leaves only the other. The asserts read the drafts from the database
 * through DBManager and the jobs through Standins.store(), so they check what was stored and not
 * only what the screen shows.
 */
package cn.quavero.cubinote.settings;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.Draft;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.main.EditTextBoardActivity;
import cn.quavero.cubinote.scrip.PrintTests;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.Store;

/**
 * J22: a saved note goes to the draft box (newest first), which opens it again in the editor
 * (saving there keeps the edit as a draft of its own), forwards it to a friend's printer and
 * deletes it.
 */
public class DraftBoxJobTest extends HostBase {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Reads the list from the database again on every call, so each assert sees the state after
     * the last action. Index 0 is the newest draft, which the asserts after the re-edit rely on.
     */
    private static List<Draft> drafts(Store.User user) {
        return DBManager.getInstance(RuntimeEnvironment.getApplication()).getDraftBoxList(user.userId);
    }

    @Test
    public void draftIsReopenedForwardedAndDeleted() {
        Store.User bob = PrintTests.bobWithPrinter();
        Store.User carol = PrintTests.carolWithPrinters(bob);
        AppDriver app = PrintTests.logIn(bob);
        app.tap(text(R.string.main_text));
        app.type("customEditor", "Buy milk");
        app.tap("iv_edit_save");
        assertEquals(text(R.string.save_draft_success), app.toast());
        app.back();
        app.tap("iv_me");
        app.tap("rl_my_draft_box");
        assertEquals(1, drafts(bob).size());
        assertEquals("Buy milk", drafts(bob).get(0).getTextContent());

        // At this point the only draft is row 0. Tapping it shows its actions, among them the
        // re-edit entry tapped next.
        app.tapItem("empty_recycler_view", 0);
        app.tap(text(R.string.re_edit));
        assertEquals(EditTextBoardActivity.class, app.activity().getClass());
        assertEquals("Buy milk", ((TextView) app.view("customEditor")).getText().toString());
        app.type("customEditor", "Buy milk and eggs");
        app.tap("iv_edit_save");
        app.back();
        assertEquals(DraftBoxActivity.class, app.activity().getClass());
        assertEquals(2, drafts(bob).size());
        // newest first
        assertEquals("Buy milk and eggs", drafts(bob).get(0).getTextContent());

        // The list is newest first, so after the re-edit row 1 is the original "Buy milk" draft.
        // That draft is the one forwarded here and deleted below, which is why one draft with the
        // edited text remains at the end.
        app.tapItem("empty_recycler_view", 1);
        app.tap(text(R.string.forward));
        app.tap("Carol");
        app.tap("Kitchen");
        app.tap("dialog_ok");
        List<Store.PrintJob> jobs = Standins.store().printJobs();
        assertEquals(1, jobs.size());
        assertEquals("CAROL0001", jobs.get(0).guid);
        assertEquals(carol.userId, jobs.get(0).toUserId);
        // Both sides go through PrintTests.pictures, so the draft and the job are compared as what
        // they print and not as raw strings.
        assertEquals(PrintTests.pictures(drafts(bob).get(1).getScripContent()),
                PrintTests.pictures(jobs.get(0).content));
        app.tap("dialog_ok");

        app.tapItem("empty_recycler_view", 1);
        app.tap(text(R.string.delete));

        assertEquals(text(R.string.deleted_draft), app.toast());
        assertEquals(1, drafts(bob).size());
        assertEquals("Buy milk and eggs", drafts(bob).get(0).getTextContent());
    }
}
