/*
 * Opens the doodle board from the diary and checks that print is refused, with no job, both on an
 * empty board and after the only stroke is undone. A second stroke then prints one job, whose
 * single raster is checked through its black bounding box.
 */
package cn.quavero.cubinote.scrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.R;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.Store;

/**
 * J17: a doodle from the diary's doodle board. A blank board prints nothing; a stroke drawn,
 * undone and drawn again prints as a picture with the stroke.
 */
public class DoodleJobTest extends HostBase {

    /**
     * Resolves a string resource from the Robolectric application.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void doodlePrints() {
        Store.User bob = PrintTests.bobWithPrinter();
        AppDriver app = PrintTests.logIn(bob);
        app.tap(text(R.string.main_diary));
        app.tap("ebt_graffiti");
        assertEquals(DrawingActivity.class, app.activity().getClass());

        app.tap("bt_print");
        assertEquals(text(R.string.graffiti_null_notice), app.toast());
        // A corner-to-corner drag across the board, given in fractions, which is undone on the
        // next tap.
        app.drag("drawing", 0.1f, 0.1f, 0.9f, 0.9f);
        app.tap("iv_revocation");
        app.tap("bt_print");
        assertEquals(text(R.string.graffiti_null_notice), app.toast());
        assertTrue(Standins.store().printJobs().isEmpty());

        app.drag("drawing", 0.1f, 0.5f, 0.9f, 0.5f);
        app.tap("bt_print");
        List<Store.PrintJob> jobs = Standins.store().printJobs();
        assertEquals(1, jobs.size());
        assertEquals(Standins.PRINTER_GUID, jobs.get(0).guid);
        PrintTests.Raster picture = PrintTests.picture(jobs.get(0).content);
        int[] box = picture.box();
        assertNotNull(box);
        // one horizontal line across most of the board
        assertTrue(box[2] - box[0] > picture.width / 2);
        assertTrue(box[3] - box[1] < picture.width / 10);
    }
}
