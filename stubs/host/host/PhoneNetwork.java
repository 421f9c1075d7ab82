package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone's network, switched off (as in airplane mode: no active network, which is what the
 * app asks ConnectivityManager about) or back on (the phone joins the home Wi-Fi again).
 */
public final class PhoneNetwork {

    private PhoneNetwork() {
    }

    public static void off() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public static void on() {
        PhoneWifi.join(Standins.HOME_WIFI);
    }
}
