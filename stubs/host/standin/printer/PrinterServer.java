// Stand-in for the printer, a device: what it answers on its own hotspot (the Wi-Fi set-up and the
// LAN print of the app), as an HTTP server on 127.0.0.1.
package standin.printer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * One printer: its GUID, MAC and model type, and its hotspot (prefix of the model and the last
 * four characters of the MAC). It answers
 * <ul>
 * <li>POST /sys/network: the router's SSID and key (JSON; "ssid2"/"key2" Base64 of UTF-8, else
 * "ssid"/"key"), which it keeps, answering {"status":"success"}; without an SSID
 * {"status":"failure"}.</li>
 * <li>GET /sys/: its station state, {"connection":{"station":{"configured":"0|1","status":"2"}}}.</li>
 * <li>POST /sys/printer: one package of a print (the CommandData JSON), kept in order; a package
 * whose texts hold more than 25 KiB is refused. The answer is a PrintResult JSON (result 1 when
 * taken, else 0). Its last package (pkgNo pkgCount) completes the print, the items of its
 * packages joined in order, and the printer prints it (a {@link Printout}).</li>
 * </ul>
 */
public class PrinterServer {

    /** The most text data one print package may carry. */
    public static final int MAX_PACKAGE_DATA = 25 * 1024;
    /** Printer state "normal" (Device.State.NORMAL). */
    static final int STATE_NORMAL = 3;

    private final String guid;
    private final String mac;
    private final int type;
    private final HttpServer http;
    private String ssid;
    private String key;
    private final List<JsonObject> packages = new ArrayList<>();
    /** The print whose packages are coming in, or null; the prints printed. */
    private JsonObject printing;
    private final List<Printout> printouts = new ArrayList<>();

    private PrinterServer(String guid, String mac, int type) throws IOException {
        this.guid = guid;
        this.mac = mac;
        this.type = type;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a printer that has no Wi-Fi set up yet, on a free port of 127.0.0.1. */
    public static PrinterServer start(String guid, String mac, int type) throws IOException {
        PrinterServer printer = new PrinterServer(guid, mac, type);
        printer.http.start();
        return printer;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String guid() {
        return guid;
    }

    public String mac() {
        return mac;
    }

    public int type() {
        return type;
    }

    /** The name of its hotspot, e.g. "Cubinote-Pro-B2C3". */
    public String hotspot() {
        String prefix = type >= 601 && type <= 603 ? "Cubinote-Home-" : "Cubinote-Pro-";
        return prefix + mac.substring(8).toUpperCase();
    }

    /** The router's SSID it was given, or null. */
    public synchronized String ssid() {
        return ssid;
    }

    /** The router's key it was given, or null. */
    public synchronized String key() {
        return key;
    }

    /** The print packages it took, in order. */
    public synchronized List<JsonObject> packages() {
        return new ArrayList<>(packages);
    }

    /** What it printed (each print's packages joined), in order. */
    public synchronized List<Printout> printouts() {
        return new ArrayList<>(printouts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            synchronized (this) {
                if ("POST".equals(method) && path.equals("/sys/network")) {
                    answer = network(JsonParser.parseString(body).getAsJsonObject());
                } else if ("GET".equals(method) && (path.equals("/sys/") || path.equals("/sys"))) {
                    answer = status();
                } else if ("POST".equals(method) && path.equals("/sys/printer")) {
                    answer = print(JsonParser.parseString(body).getAsJsonObject());
                } else {
                    send(exchange, 404, "");
                    return;
                }
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, "");
        }
    }

    private String network(JsonObject in) {
        String newSsid = decoded(in, "ssid2", "ssid");
        if (newSsid == null || newSsid.isEmpty()) {
            return "{\"status\":\"failure\"}";
        }
        ssid = newSsid;
        String newKey = decoded(in, "key2", "key");
        key = newKey == null ? "" : newKey;
        return "{\"status\":\"success\"}";
    }

    private String status() {
        JsonObject station = new JsonObject();
        station.addProperty("configured", ssid != null ? "1" : "0");
        station.addProperty("status", "2");
        JsonObject connection = new JsonObject();
        connection.add("station", station);
        JsonObject json = new JsonObject();
        json.add("connection", connection);
        return json.toString();
    }

    private String print(JsonObject in) {
        boolean taken = dataSize(in) <= MAX_PACKAGE_DATA;
        if (taken) {
            packages.add(in);
            join(in);
        }
        JsonObject result = new JsonObject();
        result.addProperty("command", number(in, "command"));
        result.addProperty("printerState", STATE_NORMAL);
        result.addProperty("printTableID", number(in, "printID"));
        result.addProperty("packageCount", number(in, "pkgCount"));
        result.addProperty("packageNo", number(in, "pkgNo"));
        result.addProperty("result", taken ? 1 : 0);
        result.addProperty("busy", 0);
        return result.toString();
    }

    /** Adds the package's items to the print coming in; with its last package the print is printed. */
    private void join(JsonObject in) {
        JsonElement content = in.get("content");
        if (content == null || !content.isJsonObject() || !content.getAsJsonObject().has("textList")) {
            return;
        }
        if (printing == null || number(in, "pkgNo") <= 1) {
            printing = in.deepCopy();
        } else {
            printing.getAsJsonObject("content").getAsJsonArray("textList").addAll(content.getAsJsonObject().getAsJsonArray("textList"));
        }
        if (number(in, "pkgNo") >= number(in, "pkgCount")) {
            printouts.add(new Printout(guid, type, printing));
            printing = null;
        }
    }

    /** The length of all texts of the package's content. */
    private static int dataSize(JsonObject in) {
        JsonElement content = in.get("content");
        if (content == null || !content.isJsonObject() || !content.getAsJsonObject().has("textList")) {
            return 0;
        }
        int size = 0;
        JsonArray texts = content.getAsJsonObject().getAsJsonArray("textList");
        for (JsonElement text : texts) {
            JsonElement base = text.getAsJsonObject().get("basetext");
            if (base != null && !base.isJsonNull()) {
                size += base.getAsString().length();
            }
        }
        return size;
    }

    private static String decoded(JsonObject in, String base64Key, String plainKey) {
        JsonElement b64 = in.get(base64Key);
        if (b64 != null && !b64.isJsonNull() && !b64.getAsString().isEmpty()) {
            return new String(Base64.getMimeDecoder().decode(b64.getAsString()), StandardCharsets.UTF_8);
        }
        JsonElement plain = in.get(plainKey);
        return plain == null || plain.isJsonNull() ? null : plain.getAsString();
    }

    private static int number(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }
}
