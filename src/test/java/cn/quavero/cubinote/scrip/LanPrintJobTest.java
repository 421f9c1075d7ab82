/*
 * Saves a 26-line note as a draft, joins the phone to the printer's hotspot through PhoneWifi,
 * then forwards the draft to its own user. The printer receives numbered packages, and picture()
 * joins their image pieces back into one Base64 string to compare with the draft's saved picture.
 * No cloud job may appear, and the history row must have print type 2 and printSuccess. Resending
 * from the history must deliver the same picture again, right after the first batch.
 */
package cn.quavero.cubinote.scrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.Draft;
import cn.quavero.cubinote.data.Scrip;
import cn.quavero.cubinote.db.DBManager;

import com.google.gson.JsonObject;

import host.AppDriver;
import host.HostBase;
import host.PhoneWifi;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.Store;
import standin.printer.PrinterServer;

/**
 * J28: with the phone on the printer's own hotspot (direct connection), a draft forwarded to
 * oneself prints on the LAN: the printer takes the note in packages of at most 25 KiB that
 * together are the draft's picture; the history keeps it as a LAN print and resends it the same
 * way.
 */
public class LanPrintJobTest extends HostBase {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The pictures of the printer's packages from FROM on, one print: each package's pieces joined in order. */
    private static String picture(List<JsonObject> packages, int from) {
        // Takes pkgCount packages, read from the package at index from. Each one must be numbered
        // 1 to count in order and repeat the same count.
        StringBuilder picture = new StringBuilder();
        int count = packages.get(from).get("pkgCount").getAsInt();
        for (int i = 0; i < count; i++) {
            JsonObject pkg = packages.get(from + i);
            assertEquals(i + 1, pkg.get("pkgNo").getAsInt());
            assertEquals(count, pkg.get("pkgCount").getAsInt());
            for (String piece : PrintTests.pictures(pkg.toString())) {
                // Each piece must stay within PrinterServer.MAX_PACKAGE_DATA. Pieces are joined in
                // package order, so packages arriving out of order would break equality with the
                // draft.
                assertTrue(piece.length() <= PrinterServer.MAX_PACKAGE_DATA);
                picture.append(piece);
            }
        }
        return picture.toString();
    }

    @Test
    public void draftPrintsOnTheHotspotInPackages() {
        Store.User bob = PrintTests.bobWithPrinter();
        AppDriver app = PrintTests.logIn(bob);
        app.tap(text(R.string.main_text));
        StringBuilder lines = new StringBuilder("Packing list");
        // The title plus 25 lines makes a picture big enough to need more than one package, which
        // is asserted further down.
        for (int i = 1; i <= 25; i++) {
            lines.append("\nitem ").append(i);
        }
        app.type("customEditor", lines.toString());
        app.tap("iv_edit_save");
        app.back();
        // The user's only draft, read before the phone changes network.
        Draft draft = DBManager.getInstance(RuntimeEnvironment.getApplication()).getDraftBoxList(bob.userId).get(0);

        PhoneWifi.join(Standins.printer().hotspot());
        app.tap("iv_me");
        app.tap("rl_my_draft_box");
        app.tapItem("empty_recycler_view", 0);
        app.tap(text(R.string.forward));
        app.tap("Bob");
        List<JsonObject> packages = Standins.printer().packages();
        // Kept so that the resend's packages can be located after this first batch.
        int count = packages.size();
        assertTrue(count > 1);
        assertEquals(PrintTests.pictures(draft.getScripContent()).get(0), picture(packages, 0));
        assertTrue(Standins.store().printJobs().isEmpty());
        Scrip row = DBManager.getInstance(RuntimeEnvironment.getApplication()).selectScripTable(bob.userId).get(0);
        assertEquals(2, row.getPrintType());
        assertEquals(GlobalInfo.printSuccess, row.getPrintStatus());

        app.tap("dialog_ok");
        app.back();
        app.tap("rl_my_history");
        app.tap(text(R.string.local_wifi_device));
        app.tap(text(R.string.retransmission));
        packages = Standins.printer().packages();
        // The resend doubles the package count, so the second print starts at index count.
        assertEquals(2 * count, packages.size());
        assertEquals(PrintTests.pictures(draft.getScripContent()).get(0), picture(packages, count));
    }
}
