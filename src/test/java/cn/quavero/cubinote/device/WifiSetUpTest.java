package cn.quavero.cubinote.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.smartconfig.HandConfigResultActivity;

import host.AppDriver;
import host.PhoneWifi;
import host.Standins;

import org.junit.Test;

import standin.cloud.Store;
import standin.printer.PrinterServer;

import java.util.Arrays;
import java.util.List;

/** Giving the printer the router's Wi-Fi over its own hotspot: automatic (J26) and by hand (J27). */
public class WifiSetUpTest extends PrinterTest {

    /** From the printer's settings to the page that takes the router's password. */
    private AppDriver toPassword(String printerName) {
        // Wi-Fi setup, the paper check step and next lead to the page that shows the network name
        // and takes the password.
        return openSettings(printerName).tap("rl_set_wifi").tap("ll_check_paper").tap("btn_next");
    }

    @Test
    public void automaticSetUpSendsThePhonesWifi() {
        ownPrinter();
        AppDriver app = toPassword("Kitchen");
        assertTrue(app.texts().contains(Standins.HOME_WIFI));
        // Spaces and quotes in the password reach the printer unchanged.
        app.type("edt_passwds", "home pass \"1\"").tap("btn_next").tap("dialog_btn_2");

        assertEquals(Standins.HOME_WIFI, Standins.printer().ssid());
        assertEquals("home pass \"1\"", Standins.printer().key());
        List<String> joined = PhoneWifi.joined();
        // The last two networks joined are the printer's hotspot and then the home network, so the
        // phone returns to its router.
        assertEquals(Arrays.asList(Standins.printer().hotspot(), Standins.HOME_WIFI), joined.subList(joined.size() - 2, joined.size()));
        assertTrue(app.texts().contains(text(R.string.config_success)));
    }

    @Test
    public void handSetUpSendsTheTypedWifi() {
        PhoneWifi.inRange("OfficeNet", Standins.printer().hotspot());
        PhoneWifi.join("OfficeNet");
        ownPrinter();
        AppDriver app = toPassword("Kitchen").tap("fragment_wifi_info_hand_config");
        app.type("hand_config_wifi_SSID", "OfficeNet").type("hand_config_password", "office-pw");
        // Hand setup leaves joining the hotspot to the user, so the test joins it before tapping
        // next.
        PhoneWifi.join(Standins.printer().hotspot());
        app.tap("hand_config_next").tap("dialog_ok");

        assertEquals("OfficeNet", Standins.printer().ssid());
        assertEquals("office-pw", Standins.printer().key());
        assertEquals(HandConfigResultActivity.class, app.activity().getClass());
        assertTrue(app.texts().contains(text(R.string.config_success)));
        assertEquals("OfficeNet", PhoneWifi.connected());
    }

    /** A Home printer's hotspot is looked for under the Home prefix, not the Pro one. */
    @Test
    public void homePrinterIsFoundByItsHotspotPrefix() throws Exception {
        PrinterServer home = PrinterServer.start("CUBIHOME0001", "A4B1C2D37788", 601);
        try {
            Store.Device device = Standins.store().addDevice(home.guid(), "Hall", home.type());
            device.mac = home.mac();
            device.userID = user().userId;
            // printer_host points the app at the second printer's port on this machine.
            Standins.setting("printer_host", "127.0.0.1:" + home.getPort());
            // Both hotspots are in range, so only the Home prefix can pick the right one.
            PhoneWifi.inRange(Standins.HOME_WIFI, Standins.printer().hotspot(), home.hotspot());
            AppDriver app = toPassword("Hall");
            app.type("edt_passwds", "homepass").tap("btn_next").tap("dialog_btn_2");

            assertEquals("Cubinote-Home-7788", home.hotspot());
            assertTrue(PhoneWifi.joined().contains(home.hotspot()));
            assertFalse(PhoneWifi.joined().contains(Standins.printer().hotspot()));
            assertEquals(Standins.HOME_WIFI, home.ssid());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            home.stop();
        }
    }
}
