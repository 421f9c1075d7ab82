package cn.quavero.cubinote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.device.DevicesManage;

import host.AppDriver;
import host.HostBase;
import host.PhoneNetwork;
import host.Standins;

import org.junit.Test;

import standin.cloud.Store;

/**
 * J10: a user who logged in once with a printer bound starts the app with the phone's network
 * off: it opens the main screen offline with the printer it kept.
 */
public class OfflineJobTest extends HostBase {

    @Test
    public void startsOfflineWithTheKeptDevices() {
        Store.User fay = Standins.store().addUser("fay@example.com", "faypass", "Fay");
        fay.emailActive = true;
        Store.Device printer = Standins.store().device(Standins.PRINTER_GUID);
        printer.userID = fay.userId;
        printer.name = "Fay's desk";
        AppDriver app = AppDriver.logIn("fay@example.com", "faypass");
        assertEquals(MainActivity.class, app.activity().getClass());
        app.close();

        PhoneNetwork.off();
        app = AppDriver.launch();
        assertEquals(MainActivity.class, app.activity().getClass());
        assertTrue(GlobalInfo.OFFLINE_MODE);
        // The name can only come from the kept device list, since the app is in offline mode.
        assertEquals("Fay's desk", DevicesManage.getInstance().getDeviceNameByGuid(Standins.PRINTER_GUID, app.activity()));
    }
}
