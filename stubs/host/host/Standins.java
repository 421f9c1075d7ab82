package host;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/**
 * Starts the stand-ins of stubs/host for one run and points the app's settings at them (the app
 * reads its server addresses from its preferences on every call).
 */
public final class Standins {

    private static CloudServer cloud;

    private Standins() {
    }

    public static void start() throws Exception {
        cloud = CloudServer.start();
        server(1, "http://", "127.0.0.1:" + cloud.getPort());
        server(2, "http://", "127.0.0.1:" + cloud.getPort());
    }

    public static void stop() {
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
    }

    /** The cloud server stand-in of this run. */
    public static CloudServer cloud() {
        return cloud;
    }

    /** Points the app's server N (1: SOAP and DES, 2: email printing) at HEAD + HOST_PORT. */
    public static void server(int n, String head, String hostPort) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
        prefs.edit().putString("server_head_" + n, head).putString("server_ip_" + n, hostPort).commit();
    }
}
