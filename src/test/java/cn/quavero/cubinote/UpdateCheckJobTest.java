package cn.quavero.cubinote;

import static org.junit.Assert.assertTrue;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J11: with a newer version offered by the cloud, the login screen's update check shows the
 * update dialog with the version's text.
 */
public class UpdateCheckJobTest extends HostBase {

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        Standins.store().setLatestVersion("9.1", false);
        AppDriver app = AppDriver.launch();
        app.tap("guide_skip_btn");
        assertTrue(app.texts().contains("Version 9.1 is available."));
        assertTrue(app.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.hint_update_now)));
    }
}
