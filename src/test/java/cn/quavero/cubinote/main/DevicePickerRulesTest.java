/*
 * Prints notes from the text editor with two printers bound to Bob. The picker's choice must be
 * stored as the general device, and the next print must go to it after a single confirmation. On a
 * printer's hotspot, no dialog shows and no cloud job is made.
 */
package cn.quavero.cubinote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.scrip.PrintTests;

import host.AppDriver;
import host.HostBase;
import host.PhoneWifi;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.Store;

/**
 * The device picker's choice for one's own notes: with two printers it asks, the printer picked
 * becomes the default ("general_device") that is ticked the next time; on a printer's hotspot it
 * offers no cloud printer at all.
 */
public class DevicePickerRulesTest extends HostBase {

    /**
     * Opens the main text tile by its localized label, types the note and taps print.
     */
    private static void printNote(AppDriver app, String note) {
        app.tap(RuntimeEnvironment.getApplication().getString(R.string.main_text));
        app.type("customEditor", note);
        app.tap("iv_edit_print");
    }

    @Test
    public void pickedPrinterBecomesTheDefault() {
        Store.User bob = PrintTests.bobWithPrinter();
        Standins.store().addDevice("CUBINOTE0002", "Shelf", 301).userID = bob.userId;
        AppDriver app = PrintTests.logIn(bob);
        printNote(app, "first");
        app.tap("Shelf");
        app.tap("dialog_ok");
        app.tap("dialog_ok");
        app.back();
        assertEquals("CUBINOTE0002", DevicesManage.getInstance().getGenaralDevice(RuntimeEnvironment.getApplication()));

        printNote(app, "second");
        // The second print needs only one dialog_ok, because Shelf is already the default, and
        // both jobs go to it.
        app.tap("dialog_ok");
        List<Store.PrintJob> jobs = Standins.store().printJobs();
        assertEquals(2, jobs.size());
        assertEquals("CUBINOTE0002", jobs.get(0).guid);
        assertEquals("CUBINOTE0002", jobs.get(1).guid);
        app.tap("dialog_ok");
        app.back();

        PhoneWifi.join(Standins.printer().hotspot());
        printNote(app, "third");
        assertNull(app.dialog());
        // The job count stays at 2, so the hotspot print never reached the cloud.
        assertEquals(2, Standins.store().printJobs().size());
    }
}
