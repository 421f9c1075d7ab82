package host;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * Starts the stand-ins of stubs/host for one run and points the app's settings at them (the app
 * reads its server addresses from its preferences on every call).
 */
public final class Standins {

    private static Object cloud;

    private Standins() {
    }

    public static void start() throws Exception {
        // A bonded Bluetooth printer for the run: -Dbtprinter=MAC[,NAME] (standin.bluetooth).
        String btPrinter = System.getProperty("btprinter", "");
        if (!btPrinter.isEmpty()) {
            String[] macName = btPrinter.split(",", 2);
            standin.bluetooth.BluetoothPrinter.install(macName[0], macName.length > 1 ? macName[1] : "Cubinote-BT");
        }
        // HOOK (cloud stand-in): standin.cloud.CloudServer is being written by another developer
        // in stubs/host/standin/cloud; until it is in the tree the app keeps its default servers.
        Class<?> server;
        try {
            server = Class.forName("standin.cloud.CloudServer");
        } catch (ClassNotFoundException e) {
            System.out.println("[host] no cloud stand-in yet (standin.cloud.CloudServer)");
            return;
        }
        Method start = server.getMethod("start");
        cloud = start.invoke(null);
        int port = (Integer) server.getMethod("getPort").invoke(cloud);
        server(1, "http://", "127.0.0.1:" + port);
        server(2, "http://", "127.0.0.1:" + port);
    }

    public static void stop() throws Exception {
        standin.bluetooth.BluetoothPrinter.remove();
        if (cloud != null) {
            cloud.getClass().getMethod("stop").invoke(cloud);
            cloud = null;
        }
    }

    /** Points the app's server N (1: SOAP and DES, 2: email printing) at HEAD + HOST_PORT. */
    public static void server(int n, String head, String hostPort) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
        prefs.edit().putString("server_head_" + n, head).putString("server_ip_" + n, hostPort).commit();
    }
}
