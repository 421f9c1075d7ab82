/*
 * Drives the first screens from a launch: the guide on a fresh install, the terms consent dialog
 * on the login screen, and what accepting or declining it does. Each test reaches the dialog by
 * tapping the guide's skip button.
 */
package cn.quavero.cubinote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.quavero.cubinote.guidepage.GuideActivity;
import cn.quavero.cubinote.user.LoginActivity;

import host.AppDriver;
import host.HostBase;

import org.junit.Test;

/** The start (S) and the consent to the terms on the login screen (J1), from the launcher. */
public class StartTest extends HostBase {

    /** S: a fresh install shows the guide; Skip leads to the login screen with the consent dialog. */
    @Test
    public void freshInstallShowsGuideThenLogin() {
        AppDriver app = AppDriver.launch();
        assertTrue(app.activity() instanceof GuideActivity);

        app.tap("guide_skip_btn");
        assertTrue(app.activity() instanceof LoginActivity);
        assertNotNull(app.view("policy_dialog_ok"));
    }

    /** J1: a policy link opens WebActivity; accepting keeps the login screen and is remembered. */
    @Test
    public void consentAcceptedIsRemembered() {
        AppDriver app = AppDriver.launch();
        app.tap("guide_skip_btn");

        // The link is found by its visible text, and the web page gets its address through the
        // webUrl extra.
        app.tap("Cubinote Privacy Policy");
        assertTrue(app.activity() instanceof WebActivity);
        assertEquals(WebActivity.POLICY_URL, app.activity().getIntent().getStringExtra("webUrl"));
        // Going back returns to the login screen with the dialog still open, so its accept button
        // can still be tapped.
        app.back();

        app.tap("policy_dialog_ok");
        assertTrue(app.activity() instanceof LoginActivity);
        assertNull(app.dialog());

        app.close();
        // A second launch after close goes straight to the login screen with no dialog, showing
        // that both the skipped guide and the consent are remembered across starts.
        app = AppDriver.launch();
        assertTrue(app.activity() instanceof LoginActivity);
        assertNull(app.dialog());
    }

    /** J1: declining finishes the app's activities. */
    @Test
    public void consentDeclinedClosesTheApp() {
        AppDriver app = AppDriver.launch();
        app.tap("guide_skip_btn");

        app.tap("policy_dialog_cancel");
        assertNull(app.activity());
    }
}
