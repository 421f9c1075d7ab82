package host;

import android.content.Context;
import android.content.SharedPreferences;

import cn.quavero.cubinote.data.GuGuUser;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer;
import standin.cloud.FriendOps;
import standin.cloud.Store;

/**
 * Starts the stand-ins of stubs/host for one run and points the app's settings at them (the app
 * reads its server addresses from its preferences on every call).
 */
public final class Standins {

    private static Object cloud;

    private Standins() {
    }

    public static void start() throws Exception {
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
        if (cloud != null) {
            cloud.getClass().getMethod("stop").invoke(cloud);
            cloud = null;
        }
    }

    /** The cloud stand-in's data, or null when there is no cloud stand-in. */
    public static Store store() {
        return cloud == null ? null : ((CloudServer) cloud).store();
    }

    /** The pushes the cloud stand-in holds for the account logged in on the app, each handed over once. */
    public static List<Map<String, String>> pushes() {
        GuGuUser user = GuGuUser.getCurrentUser(RuntimeEnvironment.getApplication());
        if (cloud == null || user == null) {
            return new ArrayList<>();
        }
        return FriendOps.takePushes(store(), user.getUserId());
    }

    /** Points the app's server N (1: SOAP and DES, 2: email printing) at HEAD + HOST_PORT. */
    public static void server(int n, String head, String hostPort) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
        prefs.edit().putString("server_head_" + n, head).putString("server_ip_" + n, hostPort).commit();
    }
}
