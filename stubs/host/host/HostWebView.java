// Stand-in for the browser engine behind android.webkit.WebView (Chromium is not on the JVM host;
// Robolectric's WebView only keeps the addresses it is given and draws nothing).
package host;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A WebView that shows pages as text: loadUrl fetches the address over HTTP on a worker thread;
 * the page's body (text/html through Android's Html, text/plain as it is) is laid out in black
 * on white at the view's width, drawn by onDraw and measured by getContentHeight (CSS pixels, as
 * the real one). The WebViewClient gets onPageStarted and onPageFinished on the main thread, as
 * from the real engine. Pictures, scripts and styles are not shown.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    private static final float TEXT_SP = 16;
    private static final float MARGIN_DP = 8;

    @RealObject
    private WebView view;
    private CharSequence page;
    private StaticLayout layout;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(view, url, null);
            }
        });
        // A failed load never reaches onReceivedError, unlike the real WebView: the client gets
        // onPageFinished with the error line as the page.
        new Thread(() -> {
            CharSequence shown = fetch(url);
            main.post(() -> {
                page = shown;
                layout = null;
                view.setWillNotDraw(false);
                view.requestLayout();
                view.invalidate();
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageFinished(view, url);
                }
            });
        }, "WebView-loader").start();
    }

    /** The page at the address as it shows: its body's text, or a line saying why there is none. */
    private static CharSequence fetch(String url) {
        try {
            // Only http and https pages load. A javascript:, data: or file: address, and an error
            // status such as 404, all end in the error line, where the real WebView runs the
            // script or shows the content or the server's page.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                // The body is always read as UTF-8, whatever charset the response names, unlike
                // the real engine.
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                String type = String.valueOf(conn.getContentType());
                if (!type.startsWith("text/html")) {
                    return text;
                }
                text = text.replaceAll("(?is)<head>.*?</head>|<script.*?</script>|<style.*?</style>", "");
                return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } finally {
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return "Webpage not available: " + url + " (" + e.getMessage() + ")";
        }
    }

    private StaticLayout layout() {
        float density = view.getResources().getDisplayMetrics().density;
        int width = Math.max(1, view.getWidth() - Math.round(2 * MARGIN_DP * density));
        if (page != null && (layout == null || layout.getWidth() != width)) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(TEXT_SP * view.getResources().getDisplayMetrics().scaledDensity);
            layout = StaticLayout.Builder.obtain(page, 0, page.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        }
        return layout;
    }

    /** Takes the place the layout gives it (the real WebView leaves that to the engine). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Shadow.directlyOn(view, View.class, "setFrame",
                ReflectionHelpers.ClassParameter.from(int.class, left), ReflectionHelpers.ClassParameter.from(int.class, top),
                ReflectionHelpers.ClassParameter.from(int.class, right), ReflectionHelpers.ClassParameter.from(int.class, bottom));
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        StaticLayout text = layout();
        if (text != null) {
            float margin = MARGIN_DP * view.getResources().getDisplayMetrics().density;
            canvas.save();
            canvas.translate(margin, margin);
            text.draw(canvas);
            canvas.restore();
        }
    }

    /** The page's height in CSS pixels (dp), 0 before a page has loaded. */
    @Implementation
    protected int getContentHeight() {
        StaticLayout text = layout();
        float density = view.getResources().getDisplayMetrics().density;
        return text == null ? 0 : Math.round(text.getHeight() / density + 2 * MARGIN_DP);
    }
}
