package cn.quavero.cubinote.imageStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cn.quavero.cubinote.WebPrintActivity;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.image_filter.DoImageActivity;
import cn.quavero.cubinote.main.EditImageActivity;
import cn.quavero.cubinote.notebook.NotebookActivity;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;

/**
 * J18: Home "Web" → WebPrintActivity: a page of a web site on this machine (the web site
 * stand-in; the host's WebView shows pages as text) is captured and handed to the image editor,
 * which prints it; from the notebook the capture goes to its image editor and into the note.
 */
public class WebPrintJobTest extends HostBase {

    @Test
    public void aWebPageIsCapturedIntoTheEditorAndPrinted() {
        AppDriver app = Studio.logIn();
        app.tap("Web");
        assertEquals(WebPrintActivity.class, app.activity().getClass());
        app.type("et_webprint_url", Standins.web().base() + "/recipe.html");
        app.tap("btn_webprint_go");
        app.tap("btn_webprint_print");
        assertEquals(EditImageActivity.class, app.activity().getClass());
        app.tap("Cancel");
        Bitmap shown = Studio.preview(app);
        assertEquals(576, shown.getWidth());
        // More than 1000 near-black pixels shows that the page's text was drawn into the capture,
        // since a blank page would have none.
        assertTrue("the page's text is not in the capture", Studio.darkPixels(shown) > 1000);
        app.tap("iv_edit_print");
        // As in the share test, the print job must carry the ImageObject form of the previewed
        // bitmap.
        assertEquals(new ImageObject(shown, true, false).getBitmapProJsonStr(), Studio.sentPicture(Studio.job()));
    }

    @Test
    public void fromTheNotebookTheCaptureGoesToItsImageEditorAndIntoTheNote() {
        AppDriver app = Studio.logIn();
        app.tap("Diary");
        app.tap("ebt_web");
        app.type("et_webprint_url", Standins.web().base() + "/recipe.html");
        app.tap("btn_webprint_go");
        app.tap("btn_webprint_print");
        assertEquals(DoImageActivity.class, app.activity().getClass());
        assertEquals(WebPrintActivity.TAG, app.activity().getIntent().getStringExtra("fromActivity"));
        assertTrue("the page's text is not in the capture", Studio.darkPixels(Studio.preview(app)) > 1000);
        app.tap("iv_right");
        assertEquals(NotebookActivity.class, app.activity().getClass());
    }
}
