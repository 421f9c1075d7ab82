/*
 * Types a QR note, prints it, and decodes the picture the stored job carries, which must give back
 * exactly the typed text.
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

/** J13: a QR note; the picture that reaches the printer reads back as the text typed. */
public class QrNoteJobTest extends HostBase {

    @Test
    public void qrNotePrintsTheTypedText() throws Exception {
        Store.User bob = PrintTests.bobWithPrinter();
        AppDriver app = PrintTests.logIn(bob);
        // The QR tile is found by its localized label from resources.
        app.tap(RuntimeEnvironment.getApplication().getString(R.string.main_qr));
        // Accented letters, the euro sign, an em dash and a URL with a query check that the text
        // survives encoding and decoding unchanged.
        app.type("qrcode_input", "Café au lait, 4 € — https://example.com/menu?x=1");
        app.tap("qr_code_ok_btn");
        app.tap("iv_edit_print");

        List<Store.PrintJob> jobs = Standins.store().printJobs();
        assertEquals(1, jobs.size());
        assertEquals(Standins.PRINTER_GUID, jobs.get(0).guid);
        assertEquals("Café au lait, 4 € — https://example.com/menu?x=1",
                PrintTests.picture(jobs.get(0).content).qrText());
    }
}
