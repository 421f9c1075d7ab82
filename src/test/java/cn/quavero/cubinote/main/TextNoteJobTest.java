/*
 * Drives the text-note screen through AppDriver taps, typing and drags, then checks what
 * Standins.store() received. The first test tries print and rotate on an empty editor and expects
 * a toast, hint text and no job. It then styles typed text, turns it sideways and compares the
 * job's one picture with a bitmap rendered from the turned view. The second test checks that an
 * over-tall note gives a toast and no job.
 */
package cn.quavero.cubinote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.Rotate90TextView;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.scrip.PrintTests;
import cn.quavero.cubinote.writingboard.CustomEditText;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.Store;

/**
 * J12: a text note. An empty note prints nothing and shows the editor's hints; a note typed in
 * bold, at a larger size, in another font and turned sideways reaches the cloud as a print job on
 * the user's printer whose picture is the turned text as the editor shows it.
 */
public class TextNoteJobTest extends HostBase {

    /**
     * Resolves a string resource from the Robolectric application, so assertions compare against
     * the current resources rather than literal text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void typedNotePrintsOnOwnPrinter() {
        Store.User bob = PrintTests.bobWithPrinter();
        AppDriver app = PrintTests.logIn(bob);
        app.tap(text(R.string.main_text));

        // Both actions are tried while the editor is still empty, and neither may create a print
        // job.
        app.tap("iv_edit_print");
        app.tap("stbtn_rotate_text");
        assertEquals(text(R.string.hint_input_words_first), app.toast());
        assertTrue(app.texts().contains(text(R.string.pls_input_text)));
        assertTrue(Standins.store().printJobs().isEmpty());

        app.type("customEditor", "Hello printer");
        app.tap("btnBold");
        // The size is read after bold but before the slider drag, so the later comparison shows
        // that the drag alone raised it.
        float plainSize = ((TextView) app.view("customEditor")).getTextSize();
        app.drag("sk_font_size", 0f, 0.5f, 0.5f, 0.5f);
        app.tapItem("rcv_font", 4);
        CustomEditText editor = (CustomEditText) app.view("customEditor");
        Spanned typed = editor.getText();
        // Bold must be stored as exactly one StyleSpan over the typed text, not one per character
        // and not none.
        assertEquals(1, typed.getSpans(0, typed.length(), StyleSpan.class).length);
        assertTrue(editor.getTextSize() > plainSize);
        assertNotEquals(Typeface.DEFAULT, editor.getTypeface());

        app.tap("stbtn_rotate_text");
        Rotate90TextView turned = (Rotate90TextView) app.view("tv_rotate");
        // The turned view must copy the editor's typeface and size, so the printed picture matches
        // the styled editor.
        assertEquals(editor.getTypeface(), turned.getTypeface());
        assertEquals(editor.getTextSize(), turned.getTextSize(), 0.01f);
        app.tap("iv_edit_print");

        List<Store.PrintJob> jobs = Standins.store().printJobs();
        assertEquals(1, jobs.size());
        assertEquals(Standins.PRINTER_GUID, jobs.get(0).guid);
        assertEquals(bob.userId, jobs.get(0).toUserId);
        // Builds the expected picture: the turned view rendered to a bitmap with 5000 and -1 as
        // passed, compressed to the default width and serialized by ImageObject. The job's first
        // picture must equal it string for string.
        String shown = new ImageObject(ImageUtil.compressBitmapWithDefaultWidth(
                ImageUtil.convertViewToBitmap(turned, 5000, -1)), false, false).getBitmapProJsonStr();
        assertEquals(shown, PrintTests.pictures(jobs.get(0).content).get(0));
        int[] box = PrintTests.picture(jobs.get(0).content).box();
        // The black dots must span more than twice as high as wide, which shows the text was
        // printed turned. For example, a box of {100, 20, 140, 500} is 480 high against 2 * 40 =
        // 80.
        assertTrue(box[3] - box[1] > 2 * (box[2] - box[0]));
        assertTrue(app.texts().contains(text(R.string.send_success)));
    }

    /** A note taller than the editor's limit is refused whole: nothing of it is printed. */
    @Test
    public void noteTallerThanTheLimitIsRefused() {
        AppDriver app = PrintTests.logIn(PrintTests.bobWithPrinter());
        app.tap(text(R.string.main_text));
        StringBuilder lines = new StringBuilder();
        // The 300 short lines are only meant to exceed the editor's height limit; the exact limit
        // is not checked.
        for (int i = 1; i <= 300; i++) {
            lines.append("Line ").append(i).append('\n');
        }
        app.type("customEditor", lines.toString());
        app.tap("iv_edit_print");

        assertEquals(text(R.string.image_too_big), app.toast());
        assertTrue(Standins.store().printJobs().isEmpty());
    }
}
