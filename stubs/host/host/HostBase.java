package host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the app's tests and of StartApp: Robolectric with native graphics on a 360x640 dp
 * screen, GIFs shown by the host (ShadowGifViewUtils), the phone's Wi-Fi (PhoneWifi), web pages
 * shown as text (HostWebView), Play services and FCM's token (PlayServices), a clock that moves on
 * (PhoneClock), and before each test
 * the stand-ins started and the app's settings pointed at them (after it, the app is closed and
 * the stand-ins stopped). A test extends it and drives the app from its launcher:
 * {@code AppDriver app = AppDriver.launch(); app.tap("guide_skip_btn"); ...}; the stand-ins of the
 * test: {@link Standins#cloud()},
 * {@link Standins#printer()}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGifViewUtils.class, PhoneWifi.Radio.class, PhoneWifi.Networks.class,
                HostWebView.class, PlayServices.class, PlayServices.Token.class, PhoneClock.class},
        instrumentedPackages = {"cn.quavero.cubinote", "jp.obmenix"})
public abstract class HostBase {

    @Before
    public void startStandins() throws Exception {
        // The app's packages are instrumented (see AppProcess), so its System.currentTimeMillis()
        // reads Robolectric's clock, which otherwise starts in 1970: set it to the wall clock, as
        // on a phone, before the app's fresh process starts.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PlayServices.Token.newInstall();
        AppProcess.start();
        Standins.start();
    }

    /**
     * Each test is a fresh install, in folders of its own: FileProvider's static cache of folder
     * roots, kept from the test before, would refuse this test's files.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopStandins() throws Exception {
        AppDriver.closeAll();
        Standins.stop();
    }
}
