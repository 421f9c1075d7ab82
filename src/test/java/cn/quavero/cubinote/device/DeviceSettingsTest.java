package cn.quavero.cubinote.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.settings.StandbySettingActivity;

import host.AppDriver;
import host.Standins;

import org.junit.Test;

import standin.cloud.Store;

/** The device list (J30) and each setting of a printer (J31), as the cloud stand-in gets them. */
public class DeviceSettingsTest extends PrinterTest {

    @Test
    public void myDeviceListsTheAccountsPrinters() {
        ownPrinter();
        Store.Device other = Standins.store().addDevice("CUBINOTE0002", "Office", 301);
        // This printer is bound to a second account, so it must be left out of the list.
        other.userID = Standins.store().addUser("bob@example.com", "pw", "Bob").userId;
        Store.Device mine = Standins.store().addDevice("CUBIHOME0001", "Hall", 601);
        mine.userID = user().userId;
        AppDriver app = launchSignedIn().tap("iv_me").tap("rl_mydevice");

        assertTrue(app.texts().contains("Kitchen"));
        assertTrue(app.texts().contains("Hall"));
        assertFalse(app.texts().contains("Office"));
    }

    @Test
    public void lightAndBuzzerReachThePrinter() {
        Store.Device printer = ownPrinter();
        AppDriver app = openSettings("Kitchen");
        // Each switch drives its own field: the logo switch sets led to 1 and leaves buz at 0,
        // then the time switch sets buz.
        app.tap("iv_set_logo_tag");
        assertEquals(1, printer.led);
        assertEquals(0, printer.buz);
        app.tap("iv_set_time_tag");

        assertEquals(1, printer.led);
        assertEquals(1, printer.buz);
        assertTrue(on(app, "iv_set_logo_tag"));
        assertTrue(on(app, "iv_set_time_tag"));
    }

    /** Density: the Pro scale is 1-3, the Home scale 15, 17, 20. */
    @Test
    public void densityIsSentOnTheModelsScale() {
        Store.Device pro = ownPrinter();
        Store.Device home = Standins.store().addDevice("CUBIHOME0001", "Hall", 601);
        home.userID = user().userId;
        home.speed = 17;
        AppDriver app = openSettings("Kitchen");
        // The dark option on the Pro scale is its top value, 3.
        app.tap("rl_print_depth").tap("rl_dark_color").tap("iv_right");
        assertEquals(3, pro.speed);
        assertTrue(app.texts().contains(text(R.string.dark_tv)));

        // Back returns to the list so the Home printer can be opened; its light option is the
        // bottom of its scale, 15, replacing the 17 set above.
        app.tap("iv_back").tap("Hall").tap("rl_print_depth").tap("rl_light_color").tap("iv_right");
        assertEquals(15, home.speed);
        assertTrue(app.texts().contains(text(R.string.light_tv)));
    }

    @Test
    public void bluetoothIsSwitchedOn() {
        Store.Device printer = ownPrinter();
        AppDriver app = openSettings("Kitchen");
        // On the record, btstate 0 means on: a tap from the record's starting value sends 0, and
        // the image turns to switch_on.
        app.tap("iv_set_btstate");

        assertEquals(0, printer.btstate);
        assertTrue(on(app, "iv_set_btstate"));
    }

    /** A printer whose Bluetooth is on shows it so, and a tap turns it off. */
    @Test
    public void bluetoothSwitchShowsThePrintersState() {
        Store.Device printer = ownPrinter();
        // Seeding 0 checks the other direction: the page shows the state it read on opening, and a
        // tap sends 1, off.
        printer.btstate = 0;
        AppDriver app = openSettings("Kitchen");
        assertTrue(on(app, "iv_set_btstate"));
        app.tap("iv_set_btstate");

        assertEquals(1, printer.btstate);
        assertFalse(on(app, "iv_set_btstate"));
    }

    @Test
    public void bluetoothPinNeedsFourCharacters() {
        Store.Device printer = ownPrinter();
        AppDriver app = openSettings("Kitchen").tap("rl_set_pincode");
        // Three characters are refused with a toast and nothing is sent, so btpincode keeps its
        // empty value.
        app.type("et_nick_name", "123").tap("iv_right");
        assertEquals(text(R.string.hint_input_bt_pincode), app.toast());
        assertEquals("", printer.btpincode);

        app.type("et_nick_name", "4321").tap("iv_right");
        assertEquals("4321", printer.btpincode);
        assertTrue(app.texts().contains(text(R.string.modify_success)));
    }

    @Test
    public void renameKeepsToSixteenCharactersAndRefusesNone() {
        Store.Device printer = ownPrinter();
        AppDriver app = openSettings("Kitchen").tap("rl_rename_device");
        // An empty name is refused with an error on the field rather than a toast, and the record
        // keeps Kitchen.
        app.type("et_nick_name", "").tap("iv_right");
        EditText field = (EditText) app.view("et_nick_name");
        assertEquals(text(R.string.device_name_not_be_null), String.valueOf(field.getError()));
        assertEquals("Kitchen", printer.name);

        field.setError(null);
        app.type("et_nick_name", "KitchenPrinterByTheDoor");
        // The field caps input at sixteen characters, so the 23-character KitchenPrinterByTheDoor
        // keeps only KitchenPrinterBy.
        assertEquals("KitchenPrinterBy", field.getText().toString());
        // A confirm dialog follows the save tap, and the new name then shows on the page.
        app.type("et_nick_name", "Office").tap("iv_right").tap("dialog_ok");

        assertEquals("Office", printer.name);
        assertTrue(app.texts().contains("Office"));
    }

    @Test
    public void standbyReachesThePrinter() {
        Store.Device printer = ownPrinter();
        AppDriver app = openSettings("Kitchen").tap("rl_standby_setting");
        // The second option is the Wi-Fi standby value, and it is sent only after the confirm
        // dialog.
        app.tap("standby_setting_checkbox2").tap("iv_right").tap("dialog_ok");

        assertEquals(StandbySettingActivity.STANDBY_SETTING_WIFI, printer.standby);
        assertEquals(text(R.string.setting_success), app.toast());
        assertTrue(app.texts().contains("Kitchen"));
    }

    @Test
    public void factoryResetThenOffersToUnbind() {
        Store.Device printer = ownPrinter();
        // led starts at 1 so the reset can be seen clearing it to 0, along with the name.
        printer.led = 1;
        AppDriver app = openSettings("Kitchen").tap("rl_reset_device").tap("dialog_ok");

        assertEquals(1, printer.resets);
        assertEquals(0, printer.led);
        assertNull(printer.name);
        assertEquals(text(R.string.reset_device_success), app.toast());
        // After a reset the app goes on to offer unbinding the printer.
        assertTrue(app.texts().contains(text(R.string.hint_unbind_device)));
    }

    @Test
    public void unbindRemovesThePrinter() {
        Store.Device printer = ownPrinter();
        AppDriver app = openSettings("Kitchen").tap("rl_unbond_device").tap("dialog_ok");

        // Unbinding clears the owner to 0 and returns to the device list, where the printer is
        // gone.
        assertEquals(0, printer.userID);
        assertNotNull(app.view("listview_device_list"));
        assertFalse(app.texts().contains("Kitchen"));
    }
}
