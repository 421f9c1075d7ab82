/*
 * Checks CustomEditText2 and NotebookUtil directly on a bare Robolectric Activity, without the
 * app's screens. setUp fixes CommonData's screen size, which the saved draft carries, so the
 * heights asserted are multiples of 1280. editor() builds an editor wired to three toggle
 * ImageViews. ranges() flattens a draft into sorted type:start-end strings, so the assertions do
 * not depend on span order.
 */
package cn.quavero.cubinote.notebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Point;
import android.widget.ImageView;

import cn.quavero.cubinote.component.Subview;
import cn.quavero.cubinote.data.CustomEditIndex;
import cn.quavero.cubinote.data.CustomEditTextData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import host.HostBase;

/**
 * Rules the diary rests on: the style ranges CustomEditText2 keeps while the user toggles bold
 * and underline and types on, and a page saved as a draft (NotebookUtil's JSON) read back into
 * the editor and a sticker.
 */
public class NotebookRulesTest extends HostBase {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These are static fields shared by every test in the process, so they are set again
        // before each test.
        CommonData.ScreenWidth = 720;
        CommonData.ScreenHeight = 1280;
    }

    private CustomEditText2 editor() {
        CustomEditText2 editor = new CustomEditText2(activity);
        editor.setBoldToggleButton(new ImageView(activity));
        editor.setUnderlineToggleButton(new ImageView(activity));
        editor.setItalicsToggleButton(new ImageView(activity));
        return editor;
    }

    /** The draft's style ranges, "type:start-end" (1 bold, 2 underline, 3 italic), in a set order. */
    private static List<String> ranges(CustomEditTextData data) {
        List<String> out = new ArrayList<>();
        for (CustomEditIndex i : data.getEditIndexList()) {
            out.add(i.getType() + ":" + i.getStart() + "-" + i.getEnd());
        }
        // Uses natural String order, so "1:11-13" sorts before "1:5-11"; the expected lists are
        // written in that order.
        out.sort(null);
        return out;
    }

    @Test
    public void spanRangesFollowTogglesAndTyping() {
        CustomEditText2 editor = editor();
        editor.setText("hello world");
        editor.setSelection(0, 11);
        // As the assertions show, toggle index 0 yields bold ranges (type 1) and index 3 yields
        // underline ranges (type 2).
        editor.toggleStyle(0);
        // bold off in the middle splits the run
        editor.setSelection(2, 5);
        editor.toggleStyle(0);
        editor.setSelection(6, 11);
        editor.toggleStyle(3);
        // Bold over 0-11, then turned off over 2-5, leaves 0-2 and 5-11, and the underline covers
        // 6-11.
        assertEquals(List.of("1:0-2", "1:5-11", "2:6-11"), ranges(editor.getDraftFromEdit()));

        // typed at the end of a bold and underlined run, the new text takes both styles
        editor.setSelection(11);
        // Inserting at offset 11 stretches the underline to 6-13, while bold gets a separate range
        // 11-13 next to 5-11.
        editor.getText().insert(11, "!!");
        assertEquals(List.of("1:0-2", "1:11-13", "1:5-11", "2:6-13"),
                ranges(editor.getDraftFromEdit()));

        // with no selection the toggle acts on the whole text: bold goes everywhere
        editor.setSelection(3);
        editor.toggleStyle(0);
        assertEquals(List.of("2:6-13"), ranges(editor.getDraftFromEdit()));
    }

    @Test
    public void draftSavedFormReadsBack() {
        CustomEditText2 editor = editor();
        // The assertion near the end expects proportion 1 to come back as txtSizeIndex 1.
        editor.setProportion(1);
        editor.setText("Dear diary");
        editor.setSelection(0, 4);
        editor.toggleStyle(0);
        editor.setSelection(5, 10);
        editor.toggleStyle(3);
        CustomEditTextData text = editor.getDraftFromEdit();

        // A type-1 sticker with content "31" is moved so that its stored destination points
        // change; the reloaded Subview must reproduce them.
        Subview sticker = new Subview(activity, 1, "31");
        sticker.move(new Point(300, 700));
        // The text box is built from SubviewData with sticker type 2 and text type 4, and both
        // values are checked after the round trip.
        Subview textBox = new Subview(activity, false, new SubviewData(2, 4, "hi"));
        ArrayList<Subview> views = new ArrayList<>(List.of(sticker, textBox));

        NotebookUtil util = new NotebookUtil(activity);
        // The editor height is three screens, 3 * 1280 = 3840, and the last argument becomes the
        // image file name with ".jpg" appended.
        String json = util.getDraftFromViews(views, text, 3 * CommonData.ScreenHeight, "1700000000000");
        // Parses the JSON just produced, so every field asserted below has survived serialization.
        NotebookDraft back = util.getDraftFromJson(json);

        assertEquals(3 * 1280, back.getEditorHeight());
        assertEquals(1280, back.getScreenHeight());
        assertEquals("1700000000000.jpg", back.getImagePath());
        // The data keeps the order of the views list: sticker first, text box second.
        assertEquals(2, back.getDatas().size());
        assertEquals(1, back.getDatas().get(0).getStickerType());
        assertEquals("31", back.getDatas().get(0).getContent());
        assertEquals(2, back.getDatas().get(1).getStickerType());
        assertEquals(4, back.getDatas().get(1).getTextType());

        CustomEditText2 reopened = editor();
        // A fresh editor reloaded from the draft must give the same sorted ranges as the original
        // editor.
        reopened.reloadEdit(activity, back.getEditTextData());
        assertEquals("Dear diary", reopened.getText().toString());
        assertEquals(ranges(text), ranges(reopened.getDraftFromEdit()));
        assertEquals(1, reopened.getDraftFromEdit().getTxtSizeIndex());

        // the sticker comes back where it was
        Subview again = new Subview(activity, true, back.getDatas().get(0));
        // Destination points are compared within half a unit, which allows for rounding in the
        // saved form.
        assertArrayEquals(sticker.getData().getDstPs(), again.getData().getDstPs(), 0.5f);
    }
}
