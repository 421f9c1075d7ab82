package host;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.quavero.cubinote.data.GuGuUser;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.cloud.CloudServer;
import standin.cloud.FriendOps;
import standin.cloud.NoteOps;
import standin.cloud.Store;
import standin.printer.PrinterServer;
import standin.printer.Printout;
import standin.web.WebSite;

/**
 * Starts the stand-ins of stubs/host for one run and points the app's settings at them (the app
 * reads its server addresses from its preferences on every call).
 */
public final class Standins {

    private static CloudServer cloud;
    private static PrinterServer printer;
    private static WebSite web;
    /** The print jobs and LAN prints that {@link #printed()} has handed over. */
    private static final Set<Integer> printedJobs = new HashSet<>();
    private static int printedOnLan;

    /** The printer of a run: GUID, MAC, model (a Pro), and the router the phone is on. */
    public static final String PRINTER_GUID = "CUBINOTE0001";
    public static final String PRINTER_MAC = "C89346A1B2C3";
    public static final int PRINTER_TYPE = 301;
    public static final String HOME_WIFI = "HomeWiFi";

    private Standins() {
    }

    public static void start() throws Exception {
        // A bonded Bluetooth printer for the run: -Dbtprinter=MAC[,NAME] (standin.bluetooth).
        String btPrinter = System.getProperty("btprinter", "");
        if (!btPrinter.isEmpty()) {
            String[] macName = btPrinter.split(",", 2);
            standin.bluetooth.BluetoothPrinter.install(macName[0], macName.length > 1 ? macName[1] : "Cubinote-BT");
        }
        // The phone's shared storage is there, as on a phone (Robolectric starts with it removed).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        web = WebSite.start();
        cloud = CloudServer.start();
        web.logInWith(() -> FriendOps.newWebLogin(cloud.store(), web.base()));
        server(1, "http://", "127.0.0.1:" + cloud.getPort());
        server(2, "http://", "127.0.0.1:" + cloud.getPort());
        // The printer: known to the cloud by its GUID (bound to no one), on its hotspot in range
        // of the phone, which is on the home router.
        printer = PrinterServer.start(PRINTER_GUID, PRINTER_MAC, PRINTER_TYPE);
        // The earlier run's printouts are forgotten, so printed() hands over only this run's jobs
        // and counts LAN prints from zero.
        printedJobs.clear();
        printedOnLan = 0;
        cloud.store().addDevice(PRINTER_GUID, null, PRINTER_TYPE).mac = PRINTER_MAC;
        setting("printer_host", "127.0.0.1:" + printer.getPort());
        // Wi-Fi history is cleared before the home network is joined, so joined() starts with
        // HomeWiFi.
        PhoneWifi.reset();
        PhoneWifi.inRange(HOME_WIFI + "|[WPA2-PSK-CCMP][ESS]|2437", printer.hotspot() + "|[ESS]|2412");
        PhoneWifi.join(HOME_WIFI);
    }

    public static void stop() {
        standin.bluetooth.BluetoothPrinter.remove();
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
        if (printer != null) {
            printer.stop();
            printer = null;
        }
        if (web != null) {
            web.stop();
            web = null;
        }
    }

    /** The cloud stand-in's data, or null when there is no cloud stand-in. */
    public static Store store() {
        return cloud == null ? null : cloud.store();
    }

    /** The pushes the cloud stand-in holds for the account logged in on the app, each handed over once. */
    public static List<Map<String, String>> pushes() {
        GuGuUser user = GuGuUser.getCurrentUser(RuntimeEnvironment.getApplication());
        if (cloud == null || user == null) {
            return new ArrayList<>();
        }
        return FriendOps.takePushes(cloud.store(), user.getUserId());
    }

    /**
     * What the printers printed since the last call: each note the cloud handed to a printer (a
     * print job printed) and each LAN print of the run's printer.
     */
    public static List<Printout> printed() {
        List<Printout> out = new ArrayList<>();
        for (Store.PrintJob job : cloud.store().printJobs()) {
            // Each job is handed over only once, because the set's add gives false for an id it
            // has seen already.
            if (job.state == NoteOps.PRINTED && printedJobs.add(job.id)) {
                out.add(new Printout(job.guid, cloud.store().device(job.guid).type, JsonParser.parseString(job.content).getAsJsonObject()));
            }
        }
        List<Printout> lan = printer.printouts();
        // Only the LAN prints after the last call are handed over: with 5 printouts and 3 handed
        // over before, the last 2 come back.
        out.addAll(lan.subList(printedOnLan, lan.size()));
        printedOnLan = lan.size();
        return out;
    }

    /** Points the app's server N (1: SOAP and DES, 2: email printing) at HEAD + HOST_PORT. */
    public static void server(int n, String head, String hostPort) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
        prefs.edit().putString("server_head_" + n, head).putString("server_ip_" + n, hostPort).commit();
    }

    /** The cloud server stand-in of the run. */
    public static CloudServer cloud() {
        return cloud;
    }

    /** The web site stand-in of the run (the pages of stubs/host/standin/web/site). */
    public static WebSite web() {
        return web;
    }

    /** The printer stand-in of the run. */
    public static PrinterServer printer() {
        return printer;
    }

    /** Sets one of the app's settings (e.g. "printer_host"). */
    public static void setting(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }
}
