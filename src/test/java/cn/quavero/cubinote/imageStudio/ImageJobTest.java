/*
 * Drives EditImageActivity through AppDriver and reads results through Studio helpers. openPhoto
 * logs in and picks Studio.photo() from the album, and filter() scrolls the filter strip to a
 * title before tapping it. Studio.preview, Studio.job and Studio.sentPicture read the shown and
 * sent pictures. Each preview check compares against the one before, so the steps build on each
 * other.
 */
package cn.quavero.cubinote.imageStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import cn.quavero.cubinote.component.HorizontalListView;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.image_filter.FilterInfo;
import cn.quavero.cubinote.main.EditImageActivity;
import cn.quavero.cubinote.scrip.DrawingActivity;

import host.AppDriver;
import host.HostBase;

import org.junit.Test;

/**
 * J14: Home "Image" → album → a photo picked there → EditImageActivity, where the filters, the
 * sliders and rotate change the preview, a doodle drawn on the picture stays on it, and printing
 * sends the processed picture to the cloud.
 */
public class ImageJobTest extends HostBase {

    private static AppDriver openPhoto() throws Exception {
        AppDriver app = Studio.logIn();
        app.tap("Image");
        app.tap("Choose from album");
        app.pick(Studio.photo());
        assertEquals(EditImageActivity.class, app.activity().getClass());
        return app;
    }

    /** Taps the filter with this title in the strip, dragging the strip along until it shows whole. */
    private static void filter(AppDriver app, String title) {
        // The title's adapter position is found first; the tap at the end finds the item by the
        // same title text.
        HorizontalListView strip = (HorizontalListView) app.view("hListviewFilter");
        int position = 0;
        while (!((FilterInfo) strip.getAdapter().getItem(position)).title.equals(title)) {
            position++;
        }
        float y = strip.getHeight() / 2f;
        // At most ten drags: the loop stops once the item lies wholly inside the strip.
        for (int i = 0; i < 10; i++) {
            int first = strip.getFirstVisiblePosition();
            // Only visible positions have a child view, found at the offset from the first visible
            // one.
            View item = position >= first && position <= strip.getLastVisiblePosition() ? strip.getChildAt(position - first) : null;
            if (item != null && item.getLeft() >= 0 && item.getRight() <= strip.getWidth()) {
                break;
            }
            // A target left of the view, or cut at the left edge, is brought in by dragging right
            // by 0.3 of the width; otherwise the drag goes left.
            float by = position < first || item != null && item.getLeft() < 0 ? 0.3f : -0.3f;
            Studio.drag(app, strip, strip.getWidth() * 0.5f, y, strip.getWidth() * (0.5f + by), y);
        }
        app.tap(title);
    }

    @Test
    public void eachFilterTheSlidersAndRotateChangeThePreview() throws Exception {
        AppDriver app = openPhoto();
        app.tap("bt_effects");
        Bitmap before = Studio.preview(app);
        // Original comes after Negative, so it too must differ from the preview before it.
        for (String title : new String[] {"Text", "Enhance", "Sketch", "Edges", "Neon", "Black and white", "Relief",
                "Negative", "Original"}) {
            filter(app, title);
            Bitmap after = Studio.preview(app);
            assertFalse(title + " leaves the preview as it was", after.sameAs(before));
            before = after;
        }
        for (String slider : new String[] {"light_seekbar", "contrast_seekbar"}) {
            Studio.slide(app, slider, 0.8f);
            Bitmap after = Studio.preview(app);
            assertFalse(slider + " leaves the preview as it was", after.sameAs(before));
            before = after;
        }
        // Enhance is picked again and a new baseline taken before its radius and cg sliders.
        filter(app, "Enhance");
        before = Studio.preview(app);
        for (String slider : new String[] {"radius_seekbar", "cg_seekbar"}) {
            Studio.slide(app, slider, 1f);
            Bitmap after = Studio.preview(app);
            assertFalse(slider + " leaves the preview as it was", after.sameAs(before));
            before = after;
        }
        // The turn is checked by width and height trading places.
        app.tap("bt_contrast");
        Bitmap turned = Studio.preview(app);
        assertEquals(before.getWidth(), turned.getHeight());
        assertEquals(before.getHeight(), turned.getWidth());
    }

    @Test
    public void printingSendsTheProcessedPicture() throws Exception {
        AppDriver app = openPhoto();
        app.tap("bt_effects");
        filter(app, "Negative");
        app.tap("bt_contrast");
        Bitmap shown = Studio.preview(app);
        app.tap("iv_edit_print");
        // The sent picture must equal the JSON that ImageObject makes from the shown preview, so
        // printing uses exactly what was displayed.
        assertEquals(new ImageObject(shown, true, false).getBitmapProJsonStr(), Studio.sentPicture(Studio.job()));
    }

    @Test
    public void aDoodleOnThePictureIsKeptAndPrinted() throws Exception {
        AppDriver app = openPhoto();
        // The photo starts with no dark pixels, so any found later come from the doodle.
        assertEquals(0, Studio.darkPixels(Studio.preview(app)));
        app.tap("iv_graffiti");
        assertEquals(DrawingActivity.class, app.activity().getClass());
        View canvas = app.view("drawing");
        // One stroke runs across 10 to 90 % of the width, near the top of the canvas.
        Studio.drag(app, canvas, canvas.getWidth() * 0.1f, canvas.getHeight() * 0.05f,
                canvas.getWidth() * 0.9f, canvas.getHeight() * 0.05f);
        app.tap("iv_right");
        assertEquals(EditImageActivity.class, app.activity().getClass());
        Bitmap doodled = Studio.preview(app);
        // The stroke must leave more dark pixels than half the picture's width.
        assertTrue(Studio.darkPixels(doodled) > doodled.getWidth() / 2);
        app.tap("iv_edit_print");
        assertEquals(new ImageObject(doodled, true, false).getBitmapProJsonStr(), Studio.sentPicture(Studio.job()));
    }
}
