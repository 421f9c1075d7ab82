/*
 * Drives the app from login through printing a text note with a BluetoothPrinter installed, then
 * reads what the printer received. Each test installs the printer, seeds and logs in a user,
 * prints, and checks either the decoded jobs or the message shown. jobs splits the printer's raw
 * text into CommandData, and notePicture checks the raster picture inside a job.
 */
package cn.quavero.cubinote.BlePrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.SubContent;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.bluetooth.BluetoothPrinter;
import standin.cloud.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * J29 Bluetooth print, from the app's start: a text note printed to a bonded Bluetooth printer
 * (stand-in), the device picker, the resend from history, and the message with Bluetooth off.
 */
public class BluetoothPrintTest extends HostBase {

    private static final String MAC = "00:11:22:AA:BB:CC";
    private static final String NAME = "Cubinote-BT";

    /** Seeds a user (with the run's Wi-Fi printer bound if asked) and logs in through the app. */
    private static AppDriver logIn(boolean withWifiPrinter) {
        Store store = Standins.store();
        Store.User user = store.addUser("ann@example.com", "secret12", "Ann");
        user.emailActive = true;
        if (withWifiPrinter) {
            // Binding the shared printer guid to the user gives the picker a second, Wi-Fi entry
            // named Office to order against.
            store.device(Standins.PRINTER_GUID).userID = user.userId;
            store.device(Standins.PRINTER_GUID).name = "Office";
        }
        return AppDriver.logIn("ann@example.com", "secret12");
    }

    private static void printNote(AppDriver app, String text) {
        app.tap("Text");
        app.type("customEditor", text);
        app.tap("iv_edit_print");
    }

    /** The jobs the printer got: each "SEND &*#S#*&" + CommandData JSON + "&*#E#*&". */
    private static List<CommandData> jobs(BluetoothPrinter printer) {
        List<CommandData> jobs = new ArrayList<>();
        String rest = printer.receivedText();
        // Each pass takes one framed job off the front; text that does not start with the frame
        // fails, with the remaining text as the message.
        while (!rest.isEmpty()) {
            assertTrue(rest, rest.startsWith("SEND &*#S#*&"));
            int end = rest.indexOf("&*#E#*&");
            // The JSON lies between the end of the start marker and the start of the end marker.
            jobs.add(CommandData.jsonStrToCommandData(rest.substring("SEND &*#S#*&".length(), end)));
            rest = rest.substring(end + "&*#E#*&".length());
        }
        return jobs;
    }

    /** The note's picture in a job: a "GS v 0" raster of the Pro width (576 dots) with ink. */
    private static String notePicture(CommandData job) {
        for (SubContent sub : job.getPrintContent().getTextList()) {
            if (sub.getPrintType() == CommandData.ContentType.IMAGE && sub.getBasetext() != null) {
                byte[] raster = Base64.decode(sub.getBasetext(), Base64.DEFAULT);
                assertEquals(0x1D, raster[0]);
                assertEquals(0x76, raster[1]);
                assertEquals(0x30, raster[2]);
                // The width in bytes and the row count are two-byte little-endian values; bytes
                // 0x48 0x00 read as 72, which is 576 dots at 8 dots per byte.
                int rowBytes = (raster[4] & 0xFF) + 256 * (raster[5] & 0xFF);
                int rows = (raster[6] & 0xFF) + 256 * (raster[7] & 0xFF);
                assertEquals(576 / 8, rowBytes);
                // An 8-byte header is followed by one row of bytes per line: 100 rows make 8 + 72
                // * 100 = 7208 bytes.
                assertEquals(8 + rowBytes * rows, raster.length);
                boolean ink = false;
                // The loop stops at the first non-zero byte; any set dot counts as ink.
                for (int i = 8; i < raster.length && !ink; i++) {
                    ink = raster[i] != 0;
                }
                assertTrue("the note's picture is blank", ink);
                return sub.getBasetext();
            }
        }
        throw new AssertionError("no picture in the job");
    }

    @Test
    public void pickerOffersTheBondedPrinterFirst() throws Exception {
        BluetoothPrinter printer = BluetoothPrinter.install(MAC, NAME);
        AppDriver app = logIn(true);
        printNote(app, "Milk and eggs");

        List<String> rows = app.texts();
        // indexOf gives -1 for a missing row, so this fails if either entry is absent; otherwise
        // it requires the Bluetooth printer to be listed above the Wi-Fi one.
        assertTrue(rows.toString(), rows.indexOf(NAME) >= 0 && rows.indexOf(NAME) < rows.indexOf("Office"));
        app.tap("dialog_ok"); // the preselected entry
        assertEquals(1, jobs(printer).size());
        // Nothing went to the server's print queue, so the job travelled by Bluetooth only.
        assertTrue(Standins.store().printJobs().isEmpty());
    }

    @Test
    public void textNoteReachesThePrinter() throws Exception {
        BluetoothPrinter printer = BluetoothPrinter.install(MAC, NAME);
        AppDriver app = logIn(false);
        printNote(app, "Milk and eggs");

        List<CommandData> jobs = jobs(printer);
        assertEquals(1, jobs.size());
        // The job carries the MAC without its colons.
        assertEquals("001122AABBCC", jobs.get(0).getBlueAdd());
        assertEquals(NAME, jobs.get(0).getBlueDevName());
        assertNotNull(notePicture(jobs.get(0)));
        // The success text must be on screen after the print.
        assertTrue(app.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.send_success)));
    }

    @Test
    public void historyResendsByBluetooth() throws Exception {
        BluetoothPrinter printer = BluetoothPrinter.install(MAC, NAME);
        AppDriver app = logIn(false);
        printNote(app, "Call the plumber");
        app.tap("dialog_ok");
        // Leaves the editor, then opens the print history from the Me page and picks the entry
        // shown under the printer's name.
        app.back();
        app.tap("iv_me");
        app.tap("rl_my_history");
        app.tap(NAME);
        app.tap("dialog_one"); // Resend

        List<CommandData> jobs = jobs(printer);
        assertEquals(2, jobs.size());
        // Both jobs carry the same picture text, so the resend reuses the first job's picture.
        assertEquals(notePicture(jobs.get(0)), notePicture(jobs.get(1)));
        assertEquals("001122AABBCC", jobs.get(1).getBlueAdd());
    }

    @Test
    public void bluetoothOffShowsTheMessage() throws Exception {
        BluetoothPrinter printer = BluetoothPrinter.install(MAC, NAME);
        // Bluetooth is switched off before login, so the print finds no device.
        BluetoothPrinter.bluetooth(false);
        AppDriver app = logIn(false);
        printNote(app, "Milk and eggs");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.has_no_device), app.toast());
        // received() is empty, so not one byte reached the printer.
        assertEquals(0, printer.received().length);
    }

    @Test
    public void unreachablePrinterShowsTheMessage() throws Exception {
        BluetoothPrinter printer = BluetoothPrinter.install(MAC, NAME);
        // The printer is installed but cannot be connected to, which gives the connect-failure
        // message instead.
        printer.unreachable();
        AppDriver app = logIn(false);
        printNote(app, "Milk and eggs");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bt_connect_fail), app.toast());
        assertEquals(0, printer.received().length);
    }
}
