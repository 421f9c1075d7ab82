package cn.quavero.cubinote.imageStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.main.EditImageActivity;
import cn.quavero.cubinote.notebook.NotebookActivity;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;

/**
 * J15: another app shares into this one (ACTION_SEND): a picture opens the image editor, which
 * prints it on the user's printer; text opens the notebook with the text, which prints there too.
 */
public class ShareJobTest extends HostBase {

    @Test
    public void aSharedPictureOpensTheEditorAndSharedTextTheNotebook() throws Exception {
        // Seeds Mia and her printer and logs in, then closes that app so each share below starts a
        // new launch.
        Studio.logIn().close();

        Intent picture = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Studio.photo()));
        AppDriver app = AppDriver.launch(picture);
        assertEquals(EditImageActivity.class, app.activity().getClass());
        Bitmap shown = Studio.preview(app);
        // The 800 x 600 photo keeps its shape in the preview, since 576 / 432 equals 800 / 600.
        assertEquals(576, shown.getWidth());
        assertEquals(432, shown.getHeight());
        app.tap("iv_edit_print");
        assertEquals(Standins.PRINTER_GUID, Studio.job().guid);
        assertEquals(new ImageObject(shown, true, false).getBitmapProJsonStr(), Studio.sentPicture(Studio.job()));
        app.close();

        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy oat milk");
        app = AppDriver.launch(text);
        assertEquals(NotebookActivity.class, app.activity().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Buy oat milk"));
        app.tap("iv_edit_print").tap("iv_right");
        // The picture job is still stored first, so the text job is at index 1. Studio.job() would
        // fail here, because it requires exactly one job.
        assertEquals(2, Standins.store().printJobs().size());
        assertEquals(Standins.PRINTER_GUID, Standins.store().printJobs().get(1).guid);
    }
}
