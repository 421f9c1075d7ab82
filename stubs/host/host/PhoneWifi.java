package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi for a run, kept in Robolectric's Wi-Fi shadows: the networks in range (the
 * scan results), the saved ones and the one the phone is on, with the broadcasts a phone sends
 * when it joins one. Two shadows add what a phone does and Robolectric leaves out: enabling a
 * saved network joins it ({@link Radio}), and a request for a network by its name
 * (WifiNetworkSpecifier) joins it when it is in range ({@link Networks}).
 */
public final class PhoneWifi {

    private static final List<String> joined = new ArrayList<>();

    private PhoneWifi() {
    }

    /** Puts these networks in range: "NAME" or "NAME|capabilities|frequency". */
    public static void inRange(String... networks) {
        List<ScanResult> results = new ArrayList<>();
        for (String network : networks) {
            String[] parts = network.split("\\|");
            ScanResult r = new ScanResult();
            r.SSID = parts[0];
            // The BSSID is made from the SSID's hash, so a name gives the same address on every
            // run (a hash of 0x1234 gives ...:12:34). A real scan reports the access point's own
            // address.
            r.BSSID = String.format("02:00:00:00:%02x:%02x", (r.SSID.hashCode() >> 8) & 0xff, r.SSID.hashCode() & 0xff);
            r.capabilities = parts.length > 1 ? parts[1] : "[ESS]";
            r.frequency = parts.length > 2 ? Integer.parseInt(parts[2]) : 2437;
            // Every network is in range at the same fixed strength.
            r.level = -50;
            results.add(r);
        }
        shadowOf(wifi()).setScanResults(results);
    }

    /** Joins the network SSID (saving it first if it is not saved), as the user does in settings. */
    public static void join(String ssid) {
        WifiConfiguration saved = saved(ssid);
        int id;
        if (saved != null) {
            id = saved.networkId;
        } else {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            id = wifi().addNetwork(config);
        }
        connectTo(ssid, id);
    }

    /** The network the phone is on, or null. */
    public static String connected() {
        WifiInfo info = wifi().getConnectionInfo();
        return info == null || info.getNetworkId() == -1 ? null : info.getSSID().replace("\"", "");
    }

    /** Every network the phone joined in this run, in order. */
    public static List<String> joined() {
        synchronized (joined) {
            return new ArrayList<>(joined);
        }
    }

    /** Forgets what an earlier run did. */
    static void reset() {
        synchronized (joined) {
            joined.clear();
        }
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiConfiguration saved(String ssid) {
        for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
            if (c.SSID != null && c.SSID.replace("\"", "").equals(ssid)) {
                return c;
            }
        }
        return null;
    }

    private static int frequency(String ssid) {
        for (ScanResult r : wifi().getScanResults()) {
            if (r.SSID.equals(ssid)) {
                return r.frequency;
            }
        }
        return 2437;
    }

    private static boolean isInRange(String ssid) {
        for (ScanResult r : wifi().getScanResults()) {
            if (r.SSID.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    private static void connectTo(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The joined network's BSSID is always this fixed one, not the one inRange gave it.
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setFrequency(frequency(ssid));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(network);
        synchronized (joined) {
            joined.add(ssid);
        }
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
    }

    /** The phone's Wi-Fi radio: enabling a saved network with attemptConnect joins it. */
    @Implements(WifiManager.class)
    public static class Radio extends ShadowWifiManager {
        @Implementation
        @Override
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            boolean enabled = super.enableNetwork(netId, attemptConnect);
            WifiConfiguration config = getWifiConfiguration(netId);
            if (attemptConnect && config != null && config.SSID != null) {
                connectTo(config.SSID.replace("\"", ""), netId);
            }
            return enabled;
        }
    }

    /**
     * The phone's networks: a request for a Wi-Fi network by name joins it when it is in range
     * (onAvailable), else the request is unavailable (onUnavailable).
     */
    @Implements(ConnectivityManager.class)
    public static class Networks extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            NetworkSpecifier specifier = request.getNetworkSpecifier();
            if (!(specifier instanceof WifiNetworkSpecifier)) {
                return;
            }
            String ssid = ((WifiNetworkSpecifier) specifier).ssidPatternMatcher.getPath();
            if (isInRange(ssid)) {
                join(ssid);
                // The callback runs at once, inside requestNetwork, with a network of fixed id 1.
                // ConnectivityManager instead calls its callbacks later, asynchronously.
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onUnavailable();
            }
        }
    }
}
