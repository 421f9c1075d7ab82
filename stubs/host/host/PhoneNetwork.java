package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The phone's network, switched off (as in airplane mode: no active network, which is what the
 * app asks ConnectivityManager about, no Wi-Fi, and every connection the phone makes refused) or
 * back on (the phone joins the home Wi-Fi again).
 */
public final class PhoneNetwork {

    private PhoneNetwork() {
    }

    public static void off() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // An empty WifiInfo stands for no Wi-Fi, but unlike airplane mode on a phone, the saved
        // networks and scan results stay as they were.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The selector is installed once and left in place. on() only sets an active network
        // again, and select then passes connections through.
        if (!(ProxySelector.getDefault() instanceof Offline)) {
            ProxySelector.setDefault(new Offline(ProxySelector.getDefault()));
        }
    }

    public static void on() {
        PhoneWifi.join(Standins.HOME_WIFI);
    }

    /**
     * The way out of the phone for the connections of this JVM (the app's, its web view's, the
     * mailbox's; HttpURLConnection and OkHttp ask it for each one): while the phone has no active
     * network, through a local port where nothing listens, so that each connection is refused.
     */
    private static final class Offline extends ProxySelector {
        private final ProxySelector before;
        private final Proxy nowhere;

        Offline(ProxySelector before) {
            this.before = before;
            try {
                // a port bound but not listening refuses every connection to it
                Socket closed = new Socket();
                closed.bind(new InetSocketAddress("127.0.0.1", 0));
                nowhere = new Proxy(Proxy.Type.SOCKS, closed.getLocalSocketAddress());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public List<Proxy> select(URI uri) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() == null) {
                return Collections.singletonList(nowhere);
            }
            return before != null ? before.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress proxy, IOException e) {
            if (before != null && !nowhere.address().equals(proxy)) {
                before.connectFailed(uri, proxy, e);
            }
        }
    }
}
