/*
 * Runs the diary page end to end through AppDriver after logIn seeds the store with a user and a
 * bound device. The helpers read the children of rl_container to find the CustomEditText2 editor
 * and the sticker type of every Subview, in child order. writePage builds the shared page, and
 * each test then prints it and decodes the raster, edits a text box by double tap, or saves the
 * page and reopens it from the drafts. store and app are set in logIn, so every test must call it
 * first.
 */
package cn.quavero.cubinote.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.ViewGroup;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.Subview;
import cn.quavero.cubinote.data.CustomEditIndex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import host.AppDriver;
import host.HostBase;
import host.Standins;
import standin.cloud.Store;

/**
 * J16, the diary: from the app's start, logged in with a bound printer, Home → Diary, a page with
 * bold and underlined text, a sticker, a text box and a photo (through DoImageActivity); printed
 * from the preview it reaches the cloud as one picture; saved, it is listed among the drafts and
 * reopens with its content.
 */
public class DiaryJobTest extends HostBase {

    /**
     * Both fields stay null until logIn runs.
     */
    private Store store;
    private AppDriver app;

    /** Ann, with an activated email and a bound printer, logs in; the Home tab shows. */
    private void logIn() {
        // emailActive is set and the device's userID points at the new user, so the account logs
        // in with a printer already bound.
        store = Standins.store();
        Store.User user = store.addUser("ann@example.com", "secret1", "Ann");
        user.emailActive = true;
        store.addDevice("GUID-PRO-1", "Desk printer", 301).userID = user.userId;
        app = AppDriver.logIn("ann@example.com", "secret1");
    }

    private ViewGroup canvas() {
        return app.activity().findViewById(R.id.rl_container);
    }

    /**
     * Returns the first CustomEditText2 among the canvas's direct children, and fails the test
     * instead of returning null when there is none.
     */
    private CustomEditText2 editor() {
        ViewGroup canvas = canvas();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof CustomEditText2) {
                return (CustomEditText2) canvas.getChildAt(i);
            }
        }
        throw new AssertionError("no text on the diary page");
    }

    /**
     * Types are collected in child order, so the list assertions depend on that order.
     */
    private List<Integer> stickerTypes() {
        List<Integer> types = new ArrayList<>();
        ViewGroup canvas = canvas();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof Subview) {
                types.add(((Subview) canvas.getChildAt(i)).getData().getStickerType());
            }
        }
        return types;
    }

    /** Text with "Dear" bold and "diary" underlined, a sticker and a text box. */
    private void writePage() {
        app.tap("Diary");
        app.type("Enter text", "Dear diary, a good day");
        app.tap("ebt_text");
        // Offsets are start inclusive and end exclusive: in "Dear diary, a good day", 0-4 is
        // "Dear" and 5-10 is "diary".
        editor().setSelection(0, 4);
        app.tap("btnBold");
        editor().setSelection(5, 10);
        app.tap("btnUnderLine");
        // These taps add one sticker from the assets panel and then one text box, which is why the
        // canvas later holds sticker types 1 then 2.
        app.tap("iv_select_tool");
        app.tap("ebt_assets");
        app.tap("iv_icon");
        app.tap("ebt_assets");
        app.tap("ebt_text_box");
        app.tap("iv_note_textbox");
        app.tap("iv_complete");
    }

    /** A photo in the phone's storage: a black square on white. */
    private static File photo() throws IOException {
        // A default Paint fills in black, so drawing over x 100-300 and y 50-250 leaves a 200 by
        // 200 black square on the 400x300 white bitmap.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        new Canvas(b).drawRect(100, 50, 300, 250, new Paint());
        // Written to the app's external cache directory, so the file Uri given to the album result
        // points at a real PNG.
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void pagePrintsAsOnePicture() throws IOException {
        logIn();
        writePage();
        app.tap("ebt_image");
        app.tap("Choose from album");
        // Answers the album chooser with a file Uri, as a picker would, without leaving the app.
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        app.tap("iv_right"); // DoImageActivity: into the diary
        // The photo is added as a third Subview of type 0, after the sticker and the text box.
        assertEquals(List.of(1, 2, 0), stickerTypes());

        app.tap("iv_edit_print");
        // Print opens the preview screen first, and its iv_right sends the job.
        assertEquals("cn.quavero.cubinote.scrip.PreviewActivity", app.activity().getClass().getName());
        app.tap("iv_right");
        assertTrue(app.texts().contains(app.activity().getString(R.string.send_success)));

        List<Store.PrintJob> jobs = store.printJobs();
        assertEquals(1, jobs.size());
        assertEquals("GUID-PRO-1", jobs.get(0).guid);
        // Walks content.textList and keeps the decoded basetext of every item whose printType is
        // 5.
        JsonArray parts = JsonParser.parseString(jobs.get(0).content).getAsJsonObject()
                .getAsJsonObject("content").getAsJsonArray("textList");
        List<byte[]> pictures = new ArrayList<>();
        for (JsonElement part : parts) {
            JsonObject p = part.getAsJsonObject();
            if (p.get("printType").getAsInt() == 5) {
                pictures.add(Base64.getDecoder().decode(p.get("basetext").getAsString()));
            }
        }
        // the whole page is one raster ("GS v 0") as wide as the printer, with black dots in it
        assertEquals(1, pictures.size());
        byte[] raster = pictures.get(0);
        // Bytes 4 and 5 hold the bytes per row, low byte first: a 576-dot row gives 72, so
        // raster[4] is 72 and raster[5] is 0.
        assertEquals(576 / 8, (raster[4] & 0xFF) | (raster[5] & 0xFF) << 8);
        int black = 0;
        // Counts the set bits after the 8-byte header. Each set bit is one black dot, and more
        // than 1000 shows that the page content was rendered.
        for (int i = 8; i < raster.length; i++) {
            black += Integer.bitCount(raster[i] & 0xFF);
        }
        assertTrue(black > 1000);
    }

    /** A text box on the page's empty canvas, below any text, opens for editing on a double tap. */
    @Test
    public void textBoxOnTheCanvasIsEdited() {
        logIn();
        app.tap("Diary");
        app.tap("ebt_text_box");
        app.tap("iv_note_textbox");
        app.tap("iv_complete");
        // Finds the text box by its double-click hint text and double taps it to open its editor.
        app.doubleTap(app.activity().getString(R.string.double_click_edit));
        app.type("et_note_textbox_input", "See you soon");
        app.tap("ll_complete");

        assertTrue(app.texts().contains("See you soon"));
    }

    @Test
    public void savedPageReopensFromTheDrafts() {
        logIn();
        writePage();
        app.tap("iv_edit_save");
        assertEquals(app.activity().getString(R.string.save_success), app.toast());
        // Back from the diary leads to MainActivity, and the diary is reopened from there to reach
        // its drafts.
        app.back();
        assertEquals("cn.quavero.cubinote.MainActivity", app.activity().getClass().getName());

        app.tap("Diary");
        app.tap("ebt_draft");
        assertEquals("cn.quavero.cubinote.notebook.NoteDraftActivity", app.activity().getClass().getName());
        app.tap("iv_thumbnail");
        app.tap(app.activity().getString(R.string.re_edit));

        assertEquals("Dear diary, a good day", editor().getText().toString());
        List<String> styles = new ArrayList<>();
        // Each CustomEditIndex is written as type:start-end in saved order, so "1:0-4" and
        // "2:5-10" are the bold "Dear" and the underlined "diary" set in writePage.
        for (CustomEditIndex i : editor().getDraftFromEdit().getEditIndexList()) {
            styles.add(i.getType() + ":" + i.getStart() + "-" + i.getEnd());
        }
        assertEquals(List.of("1:0-4", "2:5-10"), styles);
        // Only the sticker and the text box come back, because writePage adds no photo.
        assertEquals(List.of(1, 2), stickerTypes());
    }
}
