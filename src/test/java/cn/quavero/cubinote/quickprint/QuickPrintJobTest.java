/*
 * Walks a quick-print template through its life in the app: it is created from the template list,
 * set on the printer's button in its settings, then deleted. logIn seeds the store with a user and
 * a bound device and keeps both in fields. annsTemplates filters store.templates by that user's
 * id, so the default template never counts. Every screen here uses the same list view id, so
 * list() returns whichever list the current screen shows.
 */
package cn.quavero.cubinote.quickprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import host.AppDriver;
import host.HostBase;
import host.Standins;
import standin.cloud.Store;

/**
 * J32, quick-print templates: from the app's start, logged in with a bound printer, Me → quick
 * print templates → Add → canvas ratio → a diary page → uploaded from DoImageActivity: the cloud
 * holds it and the list shows it after the default one; in the printer's settings it is set on
 * the printer's button and shows as set; back in the list it is deleted.
 */
public class QuickPrintJobTest extends HostBase {

    private Store store;
    private AppDriver app;
    private Store.User user;

    private void logIn() {
        store = Standins.store();
        user = store.addUser("ann@example.com", "secret1", "Ann");
        user.emailActive = true;
        store.addDevice("GUID-PRO-1", "Desk printer", 301).userID = user.userId;
        app = AppDriver.logIn("ann@example.com", "secret1");
    }

    private List<Store.Template> annsTemplates() {
        List<Store.Template> out = new ArrayList<>();
        // Reads store.templates afresh on each call, so the result reflects uploads and deletions
        // made since the last call.
        for (Store.Template t : store.templates) {
            if (t.userId == user.userId) {
                out.add(t);
            }
        }
        return out;
    }

    private RecyclerView list() {
        return (RecyclerView) app.view("empty_recycler_view");
    }

    @Test
    public void templateUploadedSetOnTheButtonAndDeleted() {
        logIn();
        app.tap("iv_me");
        app.tap("rl_quick_print_template");
        // Before any upload, the list holds only the default template.
        assertEquals(1, list().getAdapter().getItemCount()); // the default template

        app.tap("tv_right"); // Add
        app.tap("iv_right"); // the first canvas ratio
        app.type("Enter text", "Call mum");
        app.tap("iv_edit_print");
        app.tap("dialog_cancel"); // keep the picture as it is
        app.tap("iv_right"); // upload
        assertEquals(app.activity().getString(R.string.note_upload_success), app.toast());
        assertEquals(1, annsTemplates().size());
        // The cloud id is kept so the test can check later that the device's templateId points at
        // it.
        int id = annsTemplates().get(0).id;
        assertEquals("cn.quavero.cubinote.quickprint.QuickPrintTemplateActivity", app.activity().getClass().getName());
        assertEquals(2, list().getAdapter().getItemCount());

        app.back();
        app.tap("rl_mydevice");
        app.tap("Desk printer");
        app.tap("rl_quick_print_setting");
        // Child 0 is the default template and child 1 the new one, matching the list order after
        // the upload.
        ToggleButton defaultOne = list().getChildAt(0).findViewById(R.id.template_item_toggle_btn);
        ToggleButton annsOne = list().getChildAt(1).findViewById(R.id.template_item_toggle_btn);
        assertTrue(defaultOne.isChecked());
        assertFalse(annsOne.isChecked());
        // performClick runs the toggle's listener directly, and idle lets queued work finish
        // before the store and the views are read.
        annsOne.performClick();
        app.idle();
        assertEquals(id, store.device("GUID-PRO-1").templateId);
        // The toggle is looked up again because the list may rebind its rows after the change.
        annsOne = list().getChildAt(1).findViewById(R.id.template_item_toggle_btn);
        assertTrue(annsOne.isChecked());
        assertFalse(((ToggleButton) list().getChildAt(0).findViewById(R.id.template_item_toggle_btn)).isChecked());

        // shown as set when the screen opens again
        app.back();
        app.tap("rl_quick_print_setting");
        assertTrue(((ToggleButton) list().getChildAt(1).findViewById(R.id.template_item_toggle_btn)).isChecked());

        app.back();
        app.back();
        app.back();
        app.tap("rl_quick_print_template");
        // Tapping the user template's thumbnail brings up a confirmation, and the sure button
        // deletes the template.
        list().getChildAt(1).findViewById(R.id.user_template_item_thumbnail).performClick();
        app.idle();
        app.tap(app.activity().getString(R.string.sure));
        assertEquals(0, annsTemplates().size());
        assertEquals(1, list().getAdapter().getItemCount());
        // Deleting the template also resets the device's templateId to 0.
        assertEquals(0, store.device("GUID-PRO-1").templateId); // the button prints the default again
    }
}
