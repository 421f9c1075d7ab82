// Stand-in for a web site on the internet (the pages a user prints from the web print screen):
// a small HTTP server on this machine serving the files of stubs/host/standin/web/site.
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves the files under stubs/host/standin/web/site by their names on 127.0.0.1 (a free port):
 * .html as text/html, .txt as text/plain, others as application/octet-stream; 404 when missing.
 */
public final class WebSite {

    private static final Path ROOT = Paths.get("stubs/host/standin/web/site").toAbsolutePath().normalize();

    private final HttpServer http;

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
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
