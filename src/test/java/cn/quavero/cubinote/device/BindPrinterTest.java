package cn.quavero.cubinote.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.qr.QrScanResultActivity;
import cn.quavero.cubinote.smartconfig.StartConfigWifiActivity;

import host.AppDriver;
import host.Standins;

import org.junit.Test;

import standin.cloud.Store;

/** Binding a printer by the QR code it prints (J25), and the scanner's other text (J40). */
public class BindPrinterTest extends PrinterTest {

    /**
     * Scanned codes are this address followed by the printer GUID, optionally with an underscore
     * and more characters after it.
     */
    private static final String BIND_URL = "http://us.thermoprint.example/bind.html?";

    private AppDriver scanToBind() {
        AppDriver app = launchSignedIn();
        app.tap("iv_home_more").tap("ll_add_device").tap("iv_close");
        return app;
    }

    @Test
    public void bindsThePrinterAndOpensWifiSetUp() {
        AppDriver app = scanToBind();
        // The part after the underscore is dropped, so only the GUID is looked up, and the printer
        // is bound before Wi-Fi setup opens.
        app.scan(BIND_URL + Standins.PRINTER_GUID + "_0101");

        assertEquals(user().userId, Standins.store().device(Standins.PRINTER_GUID).userID);
        assertEquals(StartConfigWifiActivity.class, app.activity().getClass());
    }

    @Test
    public void printerOfAnotherAccountIsRefusedWithThatAccount() {
        Store.User other = Standins.store().addUser("13812345678", "pw", "Bob");
        Standins.store().device(Standins.PRINTER_GUID).userID = other.userId;
        AppDriver app = scanToBind();
        app.scan(BIND_URL + Standins.PRINTER_GUID);

        assertEquals(QrScanResultActivity.class, app.activity().getClass());
        // The expected message joins the already-bound hint, the phone label, the owner's number
        // with its middle four digits masked (13812345678 shows as 138****5678) and the
        // remove-binding text. The texts list is the failure message.
        assertTrue(app.texts().toString(), app.texts().contains(text(R.string.bond_device_hint_has_been_bond)
                + " " + text(R.string.phone) + "(138****5678)" + text(R.string.remove_binding)));
        assertEquals(other.userId, Standins.store().device(Standins.PRINTER_GUID).userID);
    }

    @Test
    public void unknownGuidShowsTheBadCodeMessage() {
        AppDriver app = scanToBind();
        app.scan(BIND_URL + "NOSUCHPRINTER_01");

        assertEquals(QrScanResultActivity.class, app.activity().getClass());
        assertTrue(app.texts().contains(text(R.string.bind_error_device)));
    }

    /** The GUID runs from '?' to '_' (or to the end); the three bind addresses are accepted. */
    @Test
    public void guidIsReadFromEachBindAddress() {
        Store.Device second = Standins.store().addDevice("CUBINOTE0002", null, 301);
        second.mac = "C89346A1B2C4";
        AppDriver app = scanToBind();
        // There is no underscore here, so the GUID runs to the end of the address.
        app.scan("http://study.thermoprint.example/device.html?CUBINOTE0002");
        assertEquals(user().userId, second.userID);

        // Back leaves the Wi-Fi setup screen the bind opened, so the menu is walked again before
        // the next scan.
        app.back().tap("iv_home_more").tap("ll_add_device").tap("iv_close");
        // With several underscores the GUID stops at the first one, so _X_Y yields just the
        // printer GUID.
        app.scan("https://us.stickyprint.example/bind.html?" + Standins.PRINTER_GUID + "_X_Y");
        assertEquals(user().userId, Standins.store().device(Standins.PRINTER_GUID).userID);

        app.back().tap("iv_home_more").tap("ll_add_device").tap("iv_close");
        // Without a '?' no GUID can be read, and the failure text carries the whole scanned
        // string.
        app.scan("http://us.thermoprint.example/bind.html");
        assertTrue(app.texts().contains(text(R.string.bond_device_fail) + " scan result=http://us.thermoprint.example/bind.html"));
    }

    @Test
    public void plainTextIsShown() {
        AppDriver app = launchSignedIn();
        app.tap("iv_history");
        app.scan("Milk, eggs and bread");

        assertEquals(QrScanResultActivity.class, app.activity().getClass());
        assertTrue(app.texts().contains("Milk, eggs and bread"));
    }
}
