// Stand-in for a web site on the internet (the pages a user prints from the web print screen):
// a small HTTP server on this machine serving the files of stubs/host/standin/web/site.
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

/**
 * Serves the files under stubs/host/standin/web/site by their names on 127.0.0.1 (a free port):
 * .html as text/html, .txt as text/plain, others as application/octet-stream; 404 when missing.
 * Its log-in page, login.html, shows in place of {code} a fresh log-in code of the cloud each time
 * it loads (the text of the QR code the app scans).
 */
public final class WebSite {

    private static final Path ROOT = Paths.get("stubs/host/standin/web/site").toAbsolutePath().normalize();
    private static final String LOGIN_PAGE = "login.html";

    private final HttpServer http;
    /** Issues the cloud's web log-in codes; the code the log-in page showed last (null: none yet). */
    private Supplier<String> logins;
    private String login;

    private WebSite() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    public static WebSite start() throws IOException {
        WebSite site = new WebSite();
        site.http.start();
        return site;
    }

    public void stop() {
        http.stop(0);
    }

    /** The log-in page's codes come from ISSUER (the cloud stand-in's FriendOps.newWebLogin). */
    public void logInWith(Supplier<String> issuer) {
        logins = issuer;
    }

    /** The code the log-in page shows: the one it showed last, or the one it shows as it loads now. */
    public synchronized String loginCode() {
        return login != null ? login : freshLogin();
    }

    private synchronized String freshLogin() {
        login = logins.get();
        return login;
    }

    /** The address of the site, e.g. http://127.0.0.1:40123 */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        if (name.equals(LOGIN_PAGE) && logins != null) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{code}", freshLogin()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
