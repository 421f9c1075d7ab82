package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.cloud.Store;

/**
 * The user's mailbox, outside the app: opening the link of the newest mail the cloud stand-in
 * sent (activation, binding, password reset) in a browser, as the user does.
 */
public final class Mailbox {

    private Mailbox() {
    }

    /** The link of the newest mail, or null when no mail was sent. */
    public static String newestLink() {
        Store.Mail mail = Standins.store().lastMail();
        return mail == null ? null : mail.link;
    }

    /**
     * Opens the newest mail's link with QUERY added to it (e.g. "&password=new" for a reset) and
     * returns the page's text.
     */
    public static String openLink(String query) throws IOException {
        String link = newestLink();
        if (link == null) {
            throw new IllegalStateException("no mail has been sent");
        }
        // Fetches the page with one plain GET, unlike a browser: no scripts run, and only the
        // response's text comes back.
        HttpURLConnection http = (HttpURLConnection) new URL(link + query).openConnection();
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            http.disconnect();
        }
    }
}
