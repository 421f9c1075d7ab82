// Stand-in for the product's cloud server, which is outside the app and commands the printers.
// It answers the app's SOAP web service, its DES client interface and the email-print paths.
package standin.cloud;

import cn.quavero.cubinote.webservice.MsgDES;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small HTTP server on 127.0.0.1 that routes each call to the operation an {@link Area} (one
 * class per area of the app, e.g. AccountOps) registered for it; all of them share one
 * {@link Store}, and run one at a time while holding its lock.
 * <ul>
 * <li>POST /wse/wsesmart.asmx: SOAP 1.1; the operation comes from SOAPAction (or the body element),
 * its "msg" property holds the request (MsgDES), the answer goes back, MsgDES-encoded, as the text
 * of {@code <OpResult>} in {@code <OpResponse>}.</li>
 * <li>POST /ashx/DesClientInterface.ashx/: form field msg (MsgDES) whose JSON names the operation
 * under "datatype"; the answer is the MsgDES-encoded JSON as the body.</li>
 * <li>POST /home/...: the email-print server's form calls, answered with plain JSON.</li>
 * <li>GET pages (e.g. the links of the mails the server sends).</li>
 * </ul>
 * An operation that returns null gets an empty answer.
 */
public class CloudServer {

    /**
     * One area of operations: a public class of this package named in AREAS, with a public
     * no-argument constructor, that registers its operations with soap, des, home and page. The
     * classes named there are registered when they exist.
     */
    public interface Area {
        void register(CloudServer server);
    }

    /** An operation: the reply JSON for a call. */
    public interface Op {
        JsonObject answer(Call call);
    }

    /** A GET page: the text shown for a call. */
    public interface Page {
        String answer(Call call);
    }

    /** A GET file: the bytes served for a call, or null when there are none. */
    public interface File {
        byte[] answer(Call call);
    }

    /** What a call brought. */
    public static class Call {
        /** The request: the decoded "msg" JSON (SOAP, DES) or the form fields (/home). */
        public final JsonObject in;
        /** The sysDate of the MsgDES envelope (SOAP, DES). */
        public final String sysDate;
        /** Query parameters (GET pages). */
        public final Map<String, String> query;
        /** The server's own address, e.g. http://127.0.0.1:40123 */
        public final String base;

        Call(JsonObject in, String sysDate, Map<String, String> query, String base) {
            this.in = in;
            this.sysDate = sysDate;
            this.query = query;
            this.base = base;
        }
    }

    /** The area classes of this package, in the order they are registered. */
    private static final String[] AREAS = {"AccountOps", "DeviceOps", "FriendOps", "NoteOps",
            "ProfileOps", "TemplateOps", "EmailPrintOps",
            "MainOps"};

    static final String SOAP_PATH = "/wse/wsesmart.asmx";
    static final String DES_PATH = "/ashx/DesClientInterface.ashx";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final Map<String, Op> soapOps = new HashMap<>();
    private final Map<String, Op> desOps = new HashMap<>();
    private final Map<String, Op> homeOps = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    private final HttpServer http;

    private CloudServer() throws IOException {
        for (String area : AREAS) {
            Class<?> type;
            try {
                type = Class.forName(CloudServer.class.getPackage().getName() + "." + area);
            } catch (ClassNotFoundException notWrittenYet) {
                continue;
            }
            try {
                ((Area) type.getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server with an empty store on a free port of 127.0.0.1. */
    public static CloudServer start() throws IOException {
        CloudServer server = new CloudServer();
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    /** Registers a SOAP operation of /wse/wsesmart.asmx under its name, e.g. "Login". */
    public void soap(String operation, Op op) {
        soapOps.put(operation, op);
    }

    /** Registers a DES operation of /ashx/DesClientInterface.ashx/ under its datatype. */
    public void des(String datatype, Op op) {
        desOps.put(datatype, op);
    }

    /** Registers an email-print call under its path, e.g. "/home/mapdevice2mail". */
    public void home(String path, Op op) {
        homeOps.put(normalize(path), op);
    }

    /** Registers a GET page under its path, e.g. "/mail". */
    public void page(String path, Page page) {
        pages.put(path, page);
    }

    /** Registers a GET file under its path, e.g. "/userpic". */
    public void file(String path, File file) {
        files.put(path, file);
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("POST".equals(method) && path.equals(SOAP_PATH)) {
                soapCall(exchange, body);
            } else if ("POST".equals(method) && normalize(path).equals(DES_PATH)) {
                desCall(exchange, body);
            } else if ("POST".equals(method) && homeOps.containsKey(normalize(path))) {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                JsonObject in = new JsonObject();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    in.addProperty(field.getKey(), field.getValue());
                }
                JsonObject reply = run(homeOps.get(normalize(path)), new Call(in, null, null, base()));
                send(exchange, 200, "application/json; charset=utf-8", reply == null ? "" : GSON.toJson(reply));
            } else if ("GET".equals(method) && pages.containsKey(path)) {
                Call call = new Call(null, null, parseForm(exchange.getRequestURI().getRawQuery()), base());
                String text;
                synchronized (store) {
                    text = pages.get(path).answer(call);
                }
                send(exchange, 200, "text/plain; charset=utf-8", text);
            } else if ("GET".equals(method) && files.containsKey(path)) {
                Call call = new Call(null, null, parseForm(exchange.getRequestURI().getRawQuery()), base());
                byte[] bytes;
                synchronized (store) {
                    bytes = files.get(path).answer(call);
                }
                sendBytes(exchange, bytes);
            } else {
                System.err.println("CloudServer: nothing answers " + method + " " + path);
                send(exchange, 404, "text/plain", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "");
        }
    }

    private void soapCall(HttpExchange exchange, byte[] body) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(body), null);
        String operation = null;
        String namespace = null;
        Map<String, String> properties = new LinkedHashMap<>();
        int bodyDepth = -1;
        String property = null;
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                    bodyDepth = parser.getDepth();
                } else if (bodyDepth > 0 && parser.getDepth() == bodyDepth + 1) {
                    operation = parser.getName();
                    namespace = parser.getNamespace();
                } else if (bodyDepth > 0 && parser.getDepth() == bodyDepth + 2) {
                    property = parser.getName();
                    text.setLength(0);
                }
            } else if (event == XmlPullParser.TEXT && property != null) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && property != null && parser.getDepth() == bodyDepth + 2) {
                properties.put(property, text.toString());
                property = null;
            }
        }
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (action != null) {
            action = action.replace("\"", "");
            action = action.substring(action.lastIndexOf('/') + 1);
        }
        String name = action != null && action.length() > 0 ? action : operation;
        Op op = soapOps.get(name);
        if (op == null) {
            System.err.println("CloudServer: no SOAP operation " + name);
            send(exchange, 500, "text/xml; charset=utf-8", soapFault("no operation " + name));
            return;
        }
        String msg = properties.get("msg");
        Call call = msg != null ? decode(msg) : new Call(new JsonObject(), null, null, base());
        JsonObject reply = run(op, call);
        String result = reply == null ? "" : encode(reply);
        send(exchange, 200, "text/xml; charset=utf-8",
                soapAnswer(namespace != null ? namespace : "http://tempuri.org/", name, result));
    }

    private void desCall(HttpExchange exchange, byte[] body) throws IOException {
        String msg = parseForm(new String(body, StandardCharsets.UTF_8)).get("msg");
        Call call = decode(msg);
        String datatype = call.in.has("datatype") ? call.in.get("datatype").getAsString() : null;
        Op op = datatype != null ? desOps.get(datatype) : null;
        if (op == null) {
            System.err.println("CloudServer: no DES datatype " + datatype);
            send(exchange, 500, "text/plain", "");
            return;
        }
        JsonObject reply = run(op, call);
        send(exchange, 200, "text/plain; charset=utf-8", reply == null ? "" : encode(reply));
    }

    private JsonObject run(Op op, Call call) {
        synchronized (store) {
            return op.answer(call);
        }
    }

    /**
     * Reads a MsgDES envelope {"type":..,"parameter":..,"sysDate":..}. The parameter is the
     * encrypted JSON text; the print call sends it as a plain JSON object instead.
     */
    private Call decode(String msg) {
        JsonObject envelope = JsonParser.parseString(msg).getAsJsonObject();
        String sysDate = envelope.has("sysDate") && !envelope.get("sysDate").isJsonNull()
                ? envelope.get("sysDate").getAsString() : null;
        JsonElement parameter = envelope.get("parameter");
        JsonObject in;
        if (parameter != null && parameter.isJsonObject()) {
            in = parameter.getAsJsonObject();
        } else {
            // The app writes '-' for '+' in its Base64 and the server turns it back.
            String plain = MsgDES.DecryptDoNet(parameter.getAsString().replace('-', '+'), sysDate);
            in = JsonParser.parseString(plain).getAsJsonObject();
        }
        return new Call(in, sysDate, null, base());
    }

    /**
     * {"sysDate":..,"data":..}, data being the reply encrypted with a key made from sysDate. The
     * app decodes the Base64 as it is, so the '+' signs stay.
     */
    private static String encode(JsonObject reply) {
        String sysDate = MsgDES.getCurrentDate();
        JsonObject answer = new JsonObject();
        answer.addProperty("sysDate", sysDate);
        answer.addProperty("data", MsgDES.EncryptAsDoNet(GSON.toJson(reply), sysDate).replace('-', '+'));
        return GSON.toJson(answer);
    }

    private static String soapAnswer(String namespace, String operation, String result) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        xml.setPrefix("", namespace);
        xml.startTag(namespace, operation + "Response");
        xml.startTag(namespace, operation + "Result");
        xml.text(result);
        xml.endTag(namespace, operation + "Result");
        xml.endTag(namespace, operation + "Response");
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String soapFault(String reason) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        xml.startTag(ENV, "Fault");
        xml.startTag("", "faultcode").text("soap:Client").endTag("", "faultcode");
        xml.startTag("", "faultstring").text(reason).endTag("", "faultstring");
        xml.endTag(ENV, "Fault");
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Collapses repeated slashes and drops a trailing one ("/home//x/" is "/home/x"). */
    private static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static void sendBytes(HttpExchange exchange, byte[] bytes) throws IOException {
        if (bytes == null) {
            send(exchange, 404, "text/plain", "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }
}
