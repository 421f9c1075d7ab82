package cn.quavero.cubinote.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.emailmap.MapEmailDetailActivity;
import cn.quavero.cubinote.emailmap.MyActiveDeviceActivity;

import host.AppDriver;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.cloud.Store;

/** Email printing: mapping a printer to an address (J23), its address and allowed senders (J24). */
public class EmailPrintTest extends PrinterTest {

    @Test
    public void turningOnMapsThePrinterToAnAddress() {
        Store.Device printer = ownPrinter();
        AppDriver app = launchSignedIn().tap(text(R.string.main_email));
        assertTrue(app.texts().contains(text(R.string.label_email_print_alert)));
        // The box is ticked before OK, and the second visit below then shows no alert.
        app.tap("dialog_check_box").tap("dialog_ok");
        assertEquals(MyActiveDeviceActivity.class, app.activity().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("Kitchen", text(R.string.activate))));

        app.tap(text(R.string.activate));
        assertEquals(text(R.string.map_success), app.toast());
        assertEquals("cubinote0001@cubinote.invalid", printer.mailAddress);
        // Activation adds the account's own address as the first allowed sender.
        assertEquals(Arrays.asList(EMAIL), printer.whiteList);

        // The alert is not shown again, and the list comes back from the server mapped.
        app.back().tap(text(R.string.main_email));
        assertNull(app.dialog());
        assertTrue(app.texts().contains(text(R.string.activated)));
        app.tap("Kitchen");
        assertEquals(MapEmailDetailActivity.class, app.activity().getClass());
        assertTrue(app.texts().contains("cubinote0001@cubinote.invalid"));
    }

    @Test
    public void addressAndAllowedSendersChange() {
        Store.Device printer = ownPrinter();
        printer.mailAddress = "cubinote0001@cubinote.invalid";
        printer.whiteList.add(EMAIL);
        Store.Device office = Standins.store().addDevice("CUBINOTE0002", "Office", 301);
        office.userID = Standins.store().addUser("bob@example.com", "pw", "Bob").userId;
        office.mailAddress = "office@cubinote.invalid";
        // Writing noAlertEmail straight into the app's preferences skips the alert, so the first
        // tap lands on the device list.
        RuntimeEnvironment.getApplication().getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE)
                .edit().putBoolean("noAlertEmail", true).commit();
        AppDriver app = launchSignedIn().tap(text(R.string.main_email)).tap("Kitchen");
        // The owner's address is in the white list but is not shown among the senders.
        assertFalse(app.texts().contains(EMAIL));

        // office is already the address of Bob's printer, so the rename is refused and the old
        // address stays.
        app.tap("iv_my_email_edit_btn").type("dialog_email_name_input", "office").tap("dialog_ok");
        assertEquals(text(R.string.email_map_already), app.toast());
        assertTrue(app.texts().contains("cubinote0001@cubinote.invalid"));
        app.tap("iv_my_email_edit_btn").type("dialog_email_name_input", "Kitchen").tap("dialog_ok");
        assertEquals("kitchen@cubinote.invalid", printer.mailAddress);
        assertTrue(app.texts().contains("kitchen@cubinote.invalid"));

        // carol@example, with nothing after the domain name, is refused with the email_not_null
        // toast.
        app.tap("iv_white_email_add_btn").type("dialog_email_input_edit", "carol@example").tap("dialog_ok");
        assertEquals(text(R.string.email_not_null), app.toast());
        app.tap("iv_white_email_add_btn").type("dialog_email_input_edit", "carol@example.com").tap("dialog_ok");
        assertEquals(Arrays.asList(EMAIL, "carol@example.com"), printer.whiteList);
        assertTrue(app.texts().contains("carol@example.com"));

        // Deleting needs a confirm dialog and leaves only the owner's address.
        app.tap("item_white_email_delete_btn").tap("dialog_ok");
        assertEquals(text(R.string.delete_success), app.toast());
        assertEquals(Arrays.asList(EMAIL), printer.whiteList);
        assertFalse(app.texts().contains("carol@example.com"));
    }
}
