/*
 * Sends two notes, one to the user's own printer and one to a friend's printer set offline, then
 * checks the rows in DBManager's scrip table before and after the history screen refreshes their
 * states. history and row read that table directly, and row matches a row by the note's text.
 * Resending the own note must add a third job to the same GUID with the same pictures, and a third
 * history row.
 */
package cn.quavero.cubinote.scrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.Scrip;
import cn.quavero.cubinote.db.DBManager;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.Store;

/**
 * J21: the print history lists the notes sent, each with the state the cloud reports for it
 * (printed on the user's online printer, waiting on a friend's offline one), and resends one.
 */
public class HistoryJobTest extends HostBase {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Reads the table on each call, so row() sees the latest state the app wrote.
     */
    private static List<Scrip> history(Store.User user) {
        return DBManager.getInstance(RuntimeEnvironment.getApplication()).selectScripTable(user.userId);
    }

    private static Scrip row(Store.User user, String textContent) {
        for (Scrip scrip : history(user)) {
            if (textContent.equals(scrip.getTextContent())) {
                return scrip;
            }
        }
        // Fails instead of returning null, and the failure message names the missing text.
        throw new AssertionError("no history row '" + textContent + "'");
    }

    private static void printNote(AppDriver app, String note) {
        app.tap(text(R.string.main_text));
        app.type("customEditor", note);
        app.tap("iv_edit_print");
    }

    @Test
    public void historyShowsStatesAndResends() {
        Store.User bob = PrintTests.bobWithPrinter();
        PrintTests.carolWithPrinters(bob);
        // Setting isOnline to 0 marks the friend's Kitchen printer offline before anything is
        // sent.
        Standins.store().device("CAROL0001").isOnline = 0;
        AppDriver app = PrintTests.logIn(bob);
        printNote(app, "For my desk");
        app.tap("dialog_ok");
        app.back();
        app.tap("mainmenu_friend");
        app.tap("Carol");
        printNote(app, "For Carol");
        // The friend has two printers, so one must be picked before the job goes out.
        app.tap("Kitchen");
        app.tap("dialog_ok");
        app.tap("dialog_ok");
        app.back();
        app.back();

        List<Store.PrintJob> jobs = Standins.store().printJobs();
        assertEquals(2, jobs.size());
        Scrip mine = row(bob, "For my desk");
        assertEquals(jobs.get(0).id, mine.getPrintId());
        assertEquals(1, mine.getPrintType());
        // Right after sending, the stored status is serverPrintFailure even for the online
        // printer; only opening the history updates it.
        assertEquals(GlobalInfo.serverPrintFailure, mine.getPrintStatus());

        app.tap("iv_me");
        app.tap("rl_my_history");
        assertEquals(ScripHistoryActivity.class, app.activity().getClass());
        List<String> shown = app.texts();
        assertTrue(shown.contains(text(R.string.script_printed)));
        assertTrue(shown.contains(text(R.string.script_not_printed)));
        // Opening the history rewrote the own note's row to printSuccess, while the offline
        // printer's row keeps serverPrintFailure.
        assertEquals(GlobalInfo.printSuccess, row(bob, "For my desk").getPrintStatus());
        assertEquals(GlobalInfo.serverPrintFailure, row(bob, "For Carol").getPrintStatus());

        // Taps the row by its printer name, Desk, which bobWithPrinter sets.
        app.tap("Desk");
        app.tap(text(R.string.retransmission));
        jobs = Standins.store().printJobs();
        assertEquals(3, jobs.size());
        assertEquals(Standins.PRINTER_GUID, jobs.get(2).guid);
        // The resent job must carry the same pictures as the first job.
        assertEquals(PrintTests.pictures(jobs.get(0).content), PrintTests.pictures(jobs.get(2).content));
        assertEquals(3, history(bob).size());
    }
}
