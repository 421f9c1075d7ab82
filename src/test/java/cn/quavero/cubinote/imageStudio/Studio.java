package cn.quavero.cubinote.imageStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.quavero.cubinote.MainActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.AppDriver;
import host.Standins;

import standin.cloud.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * What the image studio's job tests share: a user with a bound printer logged in through the
 * login screen, a photo on the phone, the editor's preview, a finger dragged over a view, and
 * the picture a print job carries.
 */
final class Studio {

    private Studio() {
    }

    /** Mia, whose printer (the run's) is bound to her, logged in from the app's start. */
    static AppDriver logIn() {
        // The printer is looked up by the run's GUID and bound to Mia through its userID before
        // the app logs in, so the app sees her printer from the start.
        Store store = Standins.store();
        Store.User me = store.addUser("mia@example.com", "secret", "Mia");
        me.emailActive = true;
        Store.Device printer = store.device(Standins.PRINTER_GUID);
        printer.userID = me.userId;
        printer.name = "Desk";
        AppDriver app = AppDriver.logIn(me.userCode, "secret");
        assertEquals(MainActivity.class, app.activity().getClass());
        return app;
    }

    /** A photo of 800 x 600 on the phone: a red disc and a green block on a pale blue sky. */
    static File photo() throws IOException {
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(200, 220, 240));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(180, 40, 30));
        canvas.drawCircle(300, 300, 150, paint);
        paint.setColor(Color.rgb(20, 120, 40));
        canvas.drawRect(500, 100, 750, 500, paint);
        // The temp file is deleted when the JVM exits, so repeated runs leave no photos behind.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A copy of the picture the editor shows (the editor recycles the one it replaces). */
    static Bitmap preview(AppDriver app) {
        ImageView view = (ImageView) app.view("imgfilter");
        assertNotNull("no preview on the screen", view);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A copy is taken because the editor recycles the bitmap it replaces. The copy is
        // immutable (false) and keeps the original's config.
        return shown.copy(shown.getConfig(), false);
    }

    /** How many pixels of the picture are near black. */
    static int darkPixels(Bitmap picture) {
        int dark = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int p = picture.getPixel(x, y);
                // A pixel counts as dark when its channel sum is below 144. For example, (40, 40,
                // 40) sums to 120 and counts, while (50, 50, 50) sums to 150 and does not. Alpha
                // is ignored.
                dark += Color.red(p) + Color.green(p) + Color.blue(p) < 3 * 48 ? 1 : 0;
            }
        }
        return dark;
    }

    /** A finger put on the view at (x0, y0) of it, moved to (x1, y1) in steps, and lifted. */
    static void drag(AppDriver app, View view, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        // Touch coordinates are window positions, so the view's offset in the window is added to
        // the view-relative points below.
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // The screen is drawn before a finger can touch what it shows (the host draws no frames).
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // All events share this down time, which makes them a single gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Step i = 0 is the down at (x0, y0). Step i = 1 also sits at x0, because max(i - 1,
            // 0) is 0, and step i = 9 reaches x1 as 8 / 8. For x0 = 0 and x1 = 80, the moves run
            // 0, 10, 20 ... 80.
            float x = at[0] + x0 + (x1 - x0) * Math.max(i - 1, 0) / 8f;
            float y = at[1] + y0 + (y1 - y0) * Math.max(i - 1, 0) / 8f;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        app.idle();
    }

    /** Moves the slider to this fraction of its track, as a finger does. */
    static void slide(AppDriver app, String slider, float fraction) {
        View bar = app.view(slider);
        float y = bar.getHeight() / 2f;
        // The point lies on the padded track. A 100-wide bar with 10 of padding on each side at
        // fraction 0.5 gives x = 10 + 80 * 0.5 = 50, at mid height. Start and end are the same, so
        // the drag is a press and release at one spot.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        drag(app, bar, x, y, x, y);
    }

    /** The only print job the cloud got. */
    static Store.PrintJob job() {
        // Fails unless the cloud holds exactly one job, so tests that print twice read the store's
        // list instead.
        assertEquals(1, Standins.store().printJobs().size());
        return Standins.store().printJobs().get(0);
    }

    /** The picture (Base64 of its printer raster) the print job carries. */
    static String sentPicture(Store.PrintJob job) {
        JsonObject content = JsonParser.parseString(job.content).getAsJsonObject();
        for (JsonElement part : content.getAsJsonObject("content").getAsJsonArray("textList")) {
            JsonObject sub = part.getAsJsonObject();
            // The first item of print type 5 that has basetext is returned. Items of that type
            // without basetext are skipped.
            if (sub.get("printType").getAsInt() == 5 && sub.has("basetext")) {
                return sub.get("basetext").getAsString();
            }
        }
        throw new AssertionError("the job holds no picture: " + job.content);
    }
}
