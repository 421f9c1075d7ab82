package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xuexiang.xqrcode.ui.CaptureFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app under Robolectric (paused looper) the way Android and a user would: it starts the
 * manifest's launcher activity, then builds and brings up every activity the app starts (with its
 * intent and extras), keeps them on a back stack (finish, results to startActivityForResult
 * callers, CLEAR_TOP / SINGLE_TOP / CLEAR_TASK and the manifest's launch modes), answers the
 * app's permission requests, and after each action waits until the app is quiet: the main looper
 * idle, no AsyncTask, network or other worker thread busy, delayed main-thread tasks of up to a
 * few seconds run by moving the clock on. An intent that no activity of the app handles opens
 * "another app": it stays on top until {@link #answer} or {@link #back} returns from it.
 * Taps and typing act on the window on top (a dialog or popup when one shows, else the activity).
 * An exception in the app fails the action. The app's System.exit ends its process: as on Android,
 * the activities left in its task come back in a new process (see {@link AppProcess}), and with
 * none left the app has closed; a launch after the app closed starts a new process too.
 */
public final class AppDriver {

    /** Longest real time that one wait for a quiet app may take. */
    public static long timeoutMillis = 60_000;
    /** A delayed main-thread task at most this far ahead is run by moving the clock on... */
    static final long MAX_GAP = 5_000;
    /** ...as long as one wait moves the clock on by no more than this in all. */
    static final long MAX_ADVANCE = 15_000;
    /** Threads that were there before the app ran: the JVM's, the test runner's, the stand-ins'. */
    private static final Set<Thread> HOST_THREADS = new HashSet<>(Thread.getAllStackTraces().keySet());
    /** The launches of the app in this test. */
    private static final List<AppDriver> LAUNCHED = new ArrayList<>();
    /** The main thread's queue of messages, read by {@link #nextTask}: its head, and each one's next. */
    private static final Field QUEUE_HEAD = field(MessageQueue.class, "mMessages");
    private static final Field MESSAGE_NEXT = field(Message.class, "next");
    private static int shots;
    private static int pushes;
    /** The app's process has ended (the app closed): the next launch starts a new one. */
    private static boolean ended;

    /** Whether the user allows the permissions the app asks for. */
    public boolean allowPermissions = true;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
    private final List<Entry> stack = new ArrayList<>();
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Activity any;
    private Toast shownToast;

    /** The app called System.exit: on Android its process ends; here the run of the app does. */
    static final class ProcessEnd extends SecurityException {
        ProcessEnd(int status) {
            super("System.exit(" + status + ")");
        }
    }

    static {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                        if (frame.getClassName().startsWith(pkg + ".")) {
                            // Here System.exit returns by throwing ProcessEnd, where on Android it
                            // never returns. App code that catches RuntimeException or
                            // SecurityException around the call goes on running, and finally
                            // blocks run.
                            throw new ProcessEnd(status);
                        }
                    }
                }
            });
        } catch (UnsupportedOperationException e) {
            System.out.println("[host] no SecurityManager on this JVM: an app's System.exit ends the test JVM");
        }
    }

    /** One activity on the back stack; activity null: another app. */
    private static final class Entry {
        final Intent intent;
        final int requestCode;
        final Entry caller;
        ActivityController<? extends Activity> ctl;
        Activity activity;
        boolean resumed, stopped, finishing;
        int resultCode = Activity.RESULT_CANCELED;
        Intent resultData;
        final List<Object[]> results = new ArrayList<>();

        Entry(Intent intent, int requestCode, Entry caller) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private AppDriver() {
        // a toast an earlier run of the app showed is not this run's
        shownToast = ShadowToast.getLatestToast();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.err.println("[host] crash on thread " + t.getName());
            e.printStackTrace();
            // An uncaught exception on any thread is only recorded here and fails the next idle.
            // On Android it ends the app's process.
            crashes.add(e);
        });
    }

    /** Starts the app from its launcher icon and waits until it is quiet. */
    public static AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        return launch(intent);
    }

    /**
     * Starts the app on a fresh install and logs in as a user does: past the guide and the terms,
     * the account and the password on the login screen, then Sign in.
     */
    public static AppDriver logIn(String account, String password) {
        AppDriver app = launch();
        app.tap("guide_skip_btn");
        app.tap("Agree");
        app.type("et_phone_number", account);
        app.type("password", password);
        app.tap("sign_in_button");
        return app;
    }

    /** Starts the app with an intent from outside (e.g. a share) and waits until it is quiet. */
    public static AppDriver launch(Intent intent) {
        if (LAUNCHED.isEmpty()) {
            // The stand-ins of this test (a new cloud server's timer...) are there before the app runs.
            HOST_THREADS.addAll(Thread.getAllStackTraces().keySet());
        } else if (ended) {
            newProcess();
        }
        ended = false;
        AppDriver driver = new AppDriver();
        LAUNCHED.add(driver);
        return driver.act(() -> driver.start(intent, -1, null));
    }

    /**
     * The test's end: closes what each launch of the app left running, so that nothing of it (a
     * receiver or listener an activity registered with a library) lives on into the next test.
     */
    public static void closeAll() {
        for (AppDriver driver : LAUNCHED) {
            try {
                driver.close();
            } catch (RuntimeException e) {
                System.out.println("[host] closing the app at the test's end: " + e);
            }
        }
        LAUNCHED.clear();
    }

    // ---- user actions -------------------------------------------------------------------------

    /** Taps the view with this id name, or else the view, list row or link showing this text. */
    public AppDriver tap(String view) {
        return act(() -> {
            Object hit = null;
            for (View root : reachable()) {
                hit = byId(root, view);
                for (int pass = 0; pass < 2 && hit == null; pass++) {
                    hit = byText(root, view, pass, true);
                }
                if (hit != null) {
                    break;
                }
            }
            if (hit instanceof Object[]) {
                ((ClickableSpan) ((Object[]) hit)[1]).onClick((View) ((Object[]) hit)[0]);
            } else {
                click(need((View) hit, view));
            }
        });
    }

    /** Types TEXT into the field with this id name, hint or text (its text is replaced). */
    public AppDriver type(String view, String text) {
        return act(() -> {
            View target = null;
            for (View root : reachable()) {
                target = byId(root, view);
                for (int pass = 0; pass < 2 && !(target instanceof TextView); pass++) {
                    Object hit = byText(root, view, pass, false);
                    target = hit instanceof View ? (View) hit : null;
                }
                if (target != null) {
                    break;
                }
            }
            TextView field = (TextView) need(target, view);
            field.requestFocus();
            field.setText(text);
        });
    }

    /** Presses the Back key (on another app: returns from it with no answer). */
    public AppDriver back() {
        return act(() -> {
            Entry top = topEntry();
            if (top != null && top.activity == null) {
                top.finishing = true;
            } else {
                View root = top();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
    }

    /** Holds a QR code of TEXT before the phone's camera: the scanner on the screen reads it. */
    public AppDriver scan(String text) {
        final Bitmap picture;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hints);
            picture = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code for '" + text + "'", e);
        }
        return act(() -> {
            if (!CaptureFragment.scan(picture)) {
                throw new IllegalStateException("no QR scanner is on the screen");
            }
        });
    }

    /** Returns from the other app on top (camera, album, browser...) with this result. */
    public AppDriver answer(int resultCode, Intent data) {
        Entry top = topEntry();
        if (top == null || top.activity != null) {
            throw new IllegalStateException("no other app is on top");
        }
        top.resultCode = resultCode;
        top.resultData = data;
        top.finishing = true;
        return act(() -> { });
    }

    /**
     * Answers the other app on top that the app asked for a picture, with the image in FILE, as
     * that app would: a camera or a crop screen writes it to the Uri the app passed in
     * MediaStore.EXTRA_OUTPUT (a file Uri, or a content Uri of the app's FileProvider) and returns
     * OK; an album returns OK with the file's Uri as data.
     */
    public AppDriver pick(File picture) {
        Intent asked = otherApp();
        if (asked == null) {
            throw new IllegalStateException("no other app is on top");
        }
        if (!picture.isFile()) {
            throw new IllegalArgumentException("no picture " + picture);
        }
        String action = String.valueOf(asked.getAction());
        if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("com.android.camera.action.CROP")) {
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                throw new IllegalStateException("the app gave the camera or crop screen no output Uri: " + asked);
            }
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(picture.toPath()));
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + output, e);
            }
            return answer(Activity.RESULT_OK, action.equals(MediaStore.ACTION_IMAGE_CAPTURE) ? null : new Intent().setData(output));
        }
        if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
            return answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture.getAbsoluteFile())));
        }
        throw new IllegalStateException("the other app is asked for no picture: " + asked);
    }

    /**
     * Prints the foreground activity's class and the visible texts of its windows (activity,
     * then each dialog or popup on top), saves a PNG of the screen under target/screens/ and
     * returns what it printed.
     */
    public String screen() {
        act(() -> { });
        StringBuilder out = new StringBuilder();
        Entry top = topEntry();
        if (top == null) {
            out.append("== no activity (the app has closed)\n");
        } else if (top.activity == null) {
            out.append("== another app: ").append(top.intent).append('\n');
        } else {
            List<View> windows = windows();
            out.append("== ").append(top.activity.getClass().getName()).append('\n');
            for (int i = 0; i < windows.size(); i++) {
                if (i > 0) {
                    Dialog d = dialogOf(windows.get(i));
                    out.append("-- ").append(d != null ? "dialog " + d.getClass().getSimpleName() : "window").append('\n');
                }
                for (String text : texts(windows.get(i))) {
                    out.append("   ").append(text.replace("\n", "\n   ")).append('\n');
                }
            }
            List<String> ids = new ArrayList<>();
            ids(windows.get(windows.size() - 1), ids);
            out.append("   ids: ").append(String.join(" ", ids)).append('\n');
            out.append("   (").append(save(windows, top.activity.getClass().getSimpleName())).append(")\n");
        }
        String toast = toast();
        if (toast != null && ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            out.append("   toast: ").append(toast).append('\n');
        }
        System.out.print(out);
        return out.toString();
    }

    /**
     * Delivers a push message with this data as Firebase Cloud Messaging does: the app's messaging
     * service (the one taking com.google.firebase.MESSAGING_EVENT) is created, handles the message
     * intent on a worker thread of its own, and stops.
     */
    public AppDriver push(Map<String, String> data) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        if (info == null) {
            throw new IllegalStateException("the manifest declares no messaging service");
        }
        ServiceController<? extends Service> service;
        try {
            service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class for " + info.serviceInfo.name, e);
        }
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("from", "host");
        message.putExtra("google.message_id", "0:host%" + (++pushes));
        for (Map.Entry<String, String> e : data.entrySet()) {
            message.putExtra(e.getKey(), e.getValue());
        }
        FirebaseMessagingService handler = (FirebaseMessagingService) service.get();
        Thread worker = new Thread(() -> handler.handleIntent(message), "Firebase-Messaging-Intent-Handle");
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle();
        service.destroy();
        idle();
        return this;
    }

    /**
     * Opens the notification shade and taps the app's notification whose title or text holds TEXT
     * (with TEXT empty: the newest); one without a content intent opens nothing.
     */
    public AppDriver notification(String text) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        StatusBarNotification tapped = null;
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            Bundle extras = sbn.getNotification().extras;
            String shown = extras.getCharSequence(Notification.EXTRA_TITLE) + "\n" + extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text.isEmpty() ? tapped == null || sbn.getPostTime() >= tapped.getPostTime() : shown.contains(text)) {
                tapped = sbn;
            }
        }
        if (tapped == null) {
            throw new IllegalArgumentException("no notification '" + text + "' is shown");
        }
        Notification n = tapped.getNotification();
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(tapped.getTag(), tapped.getId());
        }
        if (n.contentIntent != null) {
            try {
                n.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException("the notification's intent is cancelled", e);
            }
        }
        idle();
        return this;
    }

    /** Drags a finger leftwards across the list row (or view) showing VIEW, as to uncover its actions. */
    public AppDriver swipe(String view) {
        View row = row(find(view));
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = row.getRootView();
        touch(root, down, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() * 0.9f, y);
        for (int i = 1; i <= 8; i++) {
            touch(root, down, MotionEvent.ACTION_MOVE, at[0] + row.getWidth() * (0.9f - 0.1f * i), y);
        }
        touch(root, down, MotionEvent.ACTION_UP, at[0] + row.getWidth() * 0.1f, y);
        idle();
        return this;
    }

    /** Touches the right end of the place of the list row showing VIEW (where a swipe uncovers actions). */
    public AppDriver tapEnd(String view) {
        View row = row(find(view));
        View parent = (View) row.getParent();
        int[] at = new int[2];
        parent.getLocationInWindow(at);
        float x = at[0] + row.getRight() - 4 * app.getResources().getDisplayMetrics().density;
        float y = at[1] + (row.getTop() + row.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        touch(row.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
        touch(row.getRootView(), down, MotionEvent.ACTION_UP, x, y);
        idle();
        return this;
    }

    /**
     * Drags a finger across VIEW from (X1, Y1) to (X2, Y2), each a fraction of its width or
     * height (0 the left or top edge, 1 the right or bottom one): a stroke on a canvas, a slider
     * moved.
     */
    public AppDriver drag(String view, float x1, float y1, float x2, float y2) {
        View target = find(view);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        View root = target.getRootView();
        // A phone has drawn the screen before a finger touches it (a canvas view sets up there).
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, at[0] + target.getWidth() * x1, at[1] + target.getHeight() * y1);
        for (int i = 1; i <= 10; i++) {
            touch(root, down, MotionEvent.ACTION_MOVE, at[0] + target.getWidth() * (x1 + (x2 - x1) * i / 10f),
                    at[1] + target.getHeight() * (y1 + (y2 - y1) * i / 10f));
        }
        touch(root, down, MotionEvent.ACTION_UP, at[0] + target.getWidth() * x2, at[1] + target.getHeight() * y2);
        idle();
        return this;
    }

    /** Taps row N (from 0) of the list with this id name, for rows that show no text (icons). */
    public AppDriver tapItem(String list, int n) {
        return act(() -> {
            ViewGroup rows = (ViewGroup) find(list);
            if (rows instanceof RecyclerView) {
                RecyclerView.ViewHolder holder = ((RecyclerView) rows).findViewHolderForLayoutPosition(n);
                click(need(holder == null ? null : holder.itemView, list + " row " + n));
            } else {
                AdapterView<?> adapterView = (AdapterView<?>) rows;
                click(need(adapterView.getChildAt(n - adapterView.getFirstVisiblePosition()), list + " row " + n));
            }
        });
    }

    /** Holds a finger on VIEW past the long-press time, then lifts it (a long press). */
    public AppDriver press(String view) {
        View target = find(view);
        float[] at = center(target);
        long down = SystemClock.uptimeMillis();
        touch(target.getRootView(), down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // the clock moves on in two stages, as a view posts its long-press check once it sees a tap
        looper.idleFor(ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
        looper.idleFor(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        touch(target.getRootView(), down, MotionEvent.ACTION_UP, at[0], at[1]);
        idle();
        return this;
    }

    /** Taps VIEW twice, the second tap well within Android's double-tap time of the first. */
    public AppDriver doubleTap(String view) {
        View target = find(view);
        float[] at = center(target);
        for (int tap = 0; tap < 2; tap++) {
            if (tap > 0) {
                looper.idleFor(ViewConfiguration.getDoubleTapTimeout() / 3, TimeUnit.MILLISECONDS);
            }
            long down = SystemClock.uptimeMillis();
            touch(target.getRootView(), down, MotionEvent.ACTION_DOWN, at[0], at[1]);
            touch(target.getRootView(), down, MotionEvent.ACTION_UP, at[0], at[1]);
        }
        idle();
        return this;
    }

    /**
     * Another app starts one of this app's activities with this intent while the app runs (e.g. a
     * share): it comes on top of the app's activities.
     */
    public AppDriver open(Intent intent) {
        return act(() -> start(intent, -1, null));
    }

    // ---- accessors for tests ------------------------------------------------------------------

    /** The activity in front, or null (no activity, or another app on top). */
    public Activity activity() {
        Entry top = topEntry();
        return top == null ? null : top.activity;
    }

    /** The intent of the other app on top (camera, album...), or null. */
    public Intent otherApp() {
        Entry top = topEntry();
        return top != null && top.activity == null ? top.intent : null;
    }

    /** The visible texts of the foreground activity and of the windows on top of it. */
    public List<String> texts() {
        List<String> all = new ArrayList<>();
        for (View window : windows()) {
            all.addAll(texts(window));
        }
        return all;
    }

    /** The dialog showing on top, or null. */
    public Dialog dialog() {
        List<View> windows = windows();
        return windows.size() < 2 ? null : dialogOf(windows.get(windows.size() - 1));
    }

    /** The shown view with this id name: in the window on top, else below it; or null. */
    public View view(String idName) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = byId(windows.get(i), idName);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The text of the latest toast, or null. */
    public String toast() {
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** Leaves the app: finishes and destroys every activity; its process ends (a launch starts a new one). */
    public void close() {
        act(this::destroyAll);
        ended = true;
    }

    // ---- waiting ------------------------------------------------------------------------------

    /** Does a user's action, then waits for the app (in a new process when it ended its own). */
    private AppDriver act(Runnable action) {
        try {
            action.run();
            idle();
        } catch (RuntimeException e) {
            if (!exited(e)) {
                throw e;
            }
            processEnded();
        }
        return this;
    }

    private static boolean exited(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ProcessEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app called System.exit and Android ends its process. The activities left in the task
     * (those not finishing, and those just started) come back in a new process, as new activities
     * of their intents; with none left the app has closed. (The old activities are destroyed here,
     * where a phone's process just ends, so that what they registered goes with them.)
     */
    private void processEnded() {
        System.out.println("[host] the app has ended its process (System.exit)");
        List<Intent> left = new ArrayList<>();
        for (Entry e : stack) {
            if (e.activity != null ? !e.activity.isFinishing() : !e.finishing) {
                left.add(e.intent);
            }
        }
        ShadowActivity.IntentForResult started;
        while (any != null && (started = shadowOf(any).getNextStartedActivityForResult()) != null) {
            shadowOf(any).getNextStartedActivity();
            left.add(started.intent);
        }
        destroyAll();
        if (left.isEmpty()) {
            ended = true;
            return;
        }
        newProcess();
        act(() -> {
            for (Intent intent : left) {
                start(intent, -1, null);
            }
        });
    }

    private static void newProcess() {
        System.out.println("[host] a new process of the app");
        try {
            AppProcess.restart();
        } catch (Exception e) {
            throw new IllegalStateException("cannot start a new process of the app", e);
        }
    }

    /** Destroys every activity, top first, on to the last even when one ends the process as it closes. */
    private void destroyAll() {
        while (!stack.isEmpty()) {
            try {
                destroy(topEntry());
            } catch (RuntimeException e) {
                if (!exited(e)) {
                    throw e;
                }
            }
        }
    }

    /** Runs the app until it is quiet (see the class comment); throws if it crashed or never is. */
    public void idle() {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        long advanced = 0;
        int calm = 0;
        while (true) {
            if (!crashes.isEmpty()) {
                Throwable crash = crashes.remove(0);
                throw crash instanceof ProcessEnd ? (ProcessEnd) crash : new IllegalStateException("the app crashed", crash);
            }
            looper.idle();
            boolean moved = follow();
            String busy = busy();
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the app is not quiet after " + timeoutMillis + " ms: " + busy);
            }
            if (moved || busy != null || !looper.isIdle()) {
                calm = 0;
                if (busy != null) {
                    pause(5);
                }
                continue;
            }
            long next = nextTask();
            long gap = next - SystemClock.uptimeMillis();
            // A delayed task more than MAX_GAP ahead, or beyond MAX_ADVANCE in one wait, is never
            // reached. The clock stays where it is and the wait ends with the task still pending,
            // whereas on a phone time runs on and it fires.
            if (next > 0 && gap <= MAX_GAP && advanced + gap <= MAX_ADVANCE) {
                looper.idleFor(Math.max(gap, 0), TimeUnit.MILLISECONDS);
                advanced += gap;
                calm = 0;
            } else if (++calm >= 5) {
                return;
            } else {
                pause(10);
            }
        }
    }

    /**
     * When the next delayed main-thread task is due (uptime), or 0 for none; a text cursor's
     * blink is left out, being no work that the app waits for (on a phone the user's next step
     * comes while it blinks on).
     */
    private static long nextTask() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        try {
            synchronized (queue) {
                for (Message m = (Message) QUEUE_HEAD.get(queue); m != null; m = (Message) MESSAGE_NEXT.get(m)) {
                    if (m.getCallback() == null || !m.getCallback().getClass().getName().equals("android.widget.Editor$Blink")) {
                        return m.getWhen();
                    }
                }
            }
            return 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot read the main thread's queue", e);
        }
    }

    private static Field field(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(type.getName() + " has no " + name, e);
        }
    }

    /** What keeps the app busy off the main thread, or null. */
    private static String busy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return "AsyncTask";
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t != Thread.currentThread() && !HOST_THREADS.contains(t) && working(t, t.getState(), e.getValue())) {
                return "thread " + t.getName();
            }
        }
        return null;
    }

    /**
     * Running (not just a server waiting for a connection), sleeping before more work, or an
     * unnamed Timer (as the app makes them; the JDK's HTTP server names its own) with a task due.
     */
    private static boolean working(Thread t, Thread.State state, StackTraceElement[] stack) {
        if (state == Thread.State.TIMED_WAITING) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("java.util.TimerThread")) {
                    return t.getName().matches("Timer-\\d+");
                }
            }
            // (not the JDK's keep-alive cache, which sleeps until idle HTTP connections expire)
            return stack.length > 1 && stack[0].getClassName().equals("java.lang.Thread")
                    && stack[0].getMethodName().startsWith("sleep")
                    && !stack[1].getClassName().equals("sun.net.www.http.KeepAliveCache");
        }
        if (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED || stack.length == 0) {
            return false; // waiting, or a native thread (e.g. the RenderThread of native graphics)
        }
        for (StackTraceElement frame : stack) {
            if (frame.getMethodName().equals("accept") || frame.getMethodName().equals("select")) {
                return false;
            }
        }
        return true;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- the back stack -----------------------------------------------------------------------

    /** Takes in what the app did: activities started or finished, permissions asked for. */
    private boolean follow() {
        boolean moved = false;
        ShadowActivity.IntentForResult started;
        while (any != null && (started = shadowOf(any).getNextStartedActivityForResult()) != null) {
            shadowOf(any).getNextStartedActivity();
            start(started.intent, started.requestCode, topEntry());
            moved = true;
        }
        for (Entry e : new ArrayList<>(stack)) {
            if (e.activity != null ? e.activity.isFinishing() : e.finishing) {
                finish(e);
                moved = true;
            }
        }
        Entry top = topEntry();
        if (top != null && !top.resumed) {
            bringUp(top);
            moved = true;
        }
        return moved;
    }

    private void start(Intent intent, int requestCode, Entry caller) {
        intent = copy(intent);
        PackageManager pm = app.getPackageManager();
        ComponentName target = intent.getComponent();
        if (target == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                target = new ComponentName(app.getPackageName(), info.activityInfo.name);
            }
        }
        Entry before = topEntry();
        Entry e = new Entry(intent, requestCode, caller);
        boolean inApp = target != null && target.getPackageName().equals(app.getPackageName());
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the system's permission dialog, over the app: the user allows, or refuses
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] grants = new int[names.length];
            if (allowPermissions) {
                shadowOf(app).grantPermissions(names);
            } else {
                Arrays.fill(grants, PackageManager.PERMISSION_DENIED);
            }
            e.resultCode = Activity.RESULT_OK;
            e.resultData = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
            e.finishing = true;
        } else if (!inApp) {
            System.out.println("[host] another app is asked: " + intent);
        }
        if (!inApp || e.finishing) {
            if (before != null && e.finishing) {
                pause(before);
            } else if (before != null) {
                stop(before);
            }
            stack.add(e);
            e.resumed = true;
            return;
        }
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = pm.getActivityInfo(target, 0).launchMode;
        } catch (PackageManager.NameNotFoundException ignored) {
            // not declared: Android would refuse it, building it below fails alike
        }
        int flags = intent.getFlags();
        // FLAG_ACTIVITY_NEW_TASK without CLEAR_TASK is ignored, and the activity joins the one
        // stack. Android may put it in another task by its affinity.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(topEntry());
            }
            before = null;
        }
        Entry old = null;
        for (Entry s : stack) {
            if (s.activity != null && s.activity.getClass().getName().equals(target.getClassName())) {
                old = s;
            }
        }
        // singleInstance is treated like singleTask here: the activity stays in the one stack with
        // others above and below it. Android gives it a task of its own.
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        if (old != null && (clearTop || singleTop && old == before)) {
            while (topEntry() != old) {
                destroy(topEntry());
            }
            if (singleTop) {
                pause(old);
                old.ctl.newIntent(intent);
                return;
            }
            destroy(old);
            before = topEntry();
        }
        if (before != null) {
            pause(before);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(target.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("no class for " + target, ex);
        }
        e.ctl = Robolectric.buildActivity(type, intent);
        e.activity = e.ctl.get();
        any = e.activity;
        stack.add(e);
        e.ctl.create();
        if (!e.activity.isFinishing()) {
            e.ctl.start().postCreate(null);
        }
        if (!e.activity.isFinishing()) {
            e.ctl.resume().postResume().visible().topActivityResumed(true).windowFocusChanged(true);
            e.resumed = true;
            if (before != null && stack.contains(before)) {
                stop(before);
            }
        }
    }

    /** An activity has finished: its result goes to its caller, the one below comes back. */
    private void finish(Entry e) {
        boolean wasTop = e == topEntry();
        pause(e);
        stack.remove(e);
        if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
            int code = e.resultCode;
            Intent data = e.resultData;
            if (e.activity != null) {
                code = shadowOf(e.activity).getResultCode();
                data = shadowOf(e.activity).getResultIntent();
            }
            e.caller.results.add(new Object[] {e.intent, code, data == null ? null : copy(data)});
        }
        if (wasTop && topEntry() != null) {
            bringUp(topEntry());
        }
        destroy(e);
    }

    private void bringUp(Entry e) {
        if (e.activity != null) {
            if (e.stopped) {
                e.ctl.restart();
            }
            for (Object[] r : e.results) {
                shadowOf(e.activity).receiveResult((Intent) r[0], (int) r[1], (Intent) r[2]);
            }
            e.ctl.resume().postResume().topActivityResumed(true);
        }
        e.results.clear();
        e.stopped = false;
        e.resumed = true;
    }

    private void pause(Entry e) {
        if (e.resumed && e.activity != null) {
            e.ctl.topActivityResumed(false).pause();
        }
        e.resumed = false;
    }

    private void stop(Entry e) {
        pause(e);
        if (!e.stopped && e.activity != null) {
            // The Bundle filled here is kept nowhere. An activity made again after System.exit
            // (processEnded) is created with no saved state, whereas Android passes it the state
            // saved when it stopped.
            e.ctl.stop().saveInstanceState(new Bundle());
        }
        e.stopped = true;
    }

    private void destroy(Entry e) {
        stop(e);
        stack.remove(e);
        if (e.activity != null && !e.activity.isDestroyed()) {
            e.ctl.destroy();
        }
    }

    private Entry topEntry() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** A copy of the intent as another process would get it (through a Parcel). */
    private Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(getClass().getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    // ---- windows and views --------------------------------------------------------------------

    /**
     * The foreground activity's window, then the windows (dialogs, popups) shown on top of it:
     * those of the activity's token or of a window already taken, in the order they were added.
     */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity a = activity();
        View decor = a == null ? null : a.getWindow().peekDecorView();
        if (decor == null) {
            return out;
        }
        out.add(decor);
        Set<IBinder> tokens = new HashSet<>();
        tokens.add(a.getActivityToken());
        tokens.add(decor.getWindowToken());
        for (View w : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            if (w != decor && w.isAttachedToWindow() && w.getVisibility() == View.VISIBLE
                    && w.getLayoutParams() instanceof WindowManager.LayoutParams
                    && tokens.contains(((WindowManager.LayoutParams) w.getLayoutParams()).token)) {
                out.add(w);
                tokens.add(w.getWindowToken());
            }
        }
        return out;
    }

    /**
     * The windows a tap can land in, top first: below a window that takes no focus (e.g. a
     * field's error popup) touches outside it reach the window under it, as on Android.
     */
    private List<View> reachable() {
        List<View> windows = windows();
        List<View> out = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            out.add(w);
            // Only FLAG_NOT_FOCUSABLE lets taps through. A window with FLAG_NOT_TOUCH_MODAL alone
            // blocks those below, and a view below is found even where the upper window covers it.
            // Android delivers a touch inside a window to that window, and passes touches outside
            // to the one below for either flag.
            if (i == 0 || (((WindowManager.LayoutParams) w.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                break;
            }
        }
        return out;
    }

    /** The window on top, where the user's taps land. */
    private View top() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new IllegalStateException(otherApp() != null ? "another app is on top: " + otherApp() : "no activity is showing");
        }
        return windows.get(windows.size() - 1);
    }

    private static Dialog dialogOf(View window) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().peekDecorView() == window) {
                return d;
            }
        }
        return null;
    }

    private static boolean seen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private View byId(View root, String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        View v = id == 0 ? null : root.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    /**
     * The first visible view whose text (or hint, for a field) is TEXT; pass 0 exactly, pass 1
     * ignoring case and surrounding punctuation. With links, a clickable span with that text
     * gives {view, span}.
     */
    private static Object byText(View v, String text, int pass, boolean links) {
        if (!seen(v)) {
            return null;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence shown = tv.getText();
            if (same(shown, text, pass) || v.getContentDescription() != null && same(v.getContentDescription(), text, pass)
                    || shown.length() == 0 && tv.getHint() != null && same(tv.getHint(), text, pass)) {
                return v;
            }
            if (links && shown instanceof Spanned) {
                Spanned spanned = (Spanned) shown;
                for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    if (same(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)), text, pass)) {
                        return new Object[] {v, span};
                    }
                }
            }
        } else if (v.getContentDescription() != null && same(v.getContentDescription(), text, pass)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Object hit = byText(g.getChildAt(i), text, pass, links);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static boolean same(CharSequence shown, String wanted, int pass) {
        return pass == 0 ? shown.toString().trim().equals(wanted.trim()) : loose(shown).equals(loose(wanted));
    }

    private static String loose(CharSequence s) {
        return s.toString().replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "").toLowerCase(Locale.ROOT);
    }

    /** The shown view with this id name or text, in the window on top. */
    private View find(String view) {
        View root = top();
        View target = byId(root, view);
        for (int pass = 0; pass < 2 && target == null; pass++) {
            Object hit = byText(root, view, pass, false);
            target = hit instanceof View ? (View) hit : null;
        }
        return need(target, view);
    }

    /** The list row holding the view, or the view itself when it is in no list. */
    private static View row(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof RecyclerView || c.getParent() instanceof AdapterView) {
                return c;
            }
        }
        return v;
    }

    /**
     * The middle of the view where it is drawn in its window: each view's matrix (getMatrix, which
     * a view may override to draw its children moved, turned or scaled) and place in its parent.
     */
    private static float[] center(View v) {
        float[] at = {v.getWidth() / 2f, v.getHeight() / 2f};
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            c.getMatrix().mapPoints(at);
            at[0] += c.getLeft() - (c.getParent() instanceof View ? ((View) c.getParent()).getScrollX() : 0);
            at[1] += c.getTop() - (c.getParent() instanceof View ? ((View) c.getParent()).getScrollY() : 0);
        }
        return at;
    }

    private void touch(View root, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        looper.idle();
    }

    private View need(View v, String name) {
        if (v == null) {
            throw new IllegalArgumentException("no view '" + name + "' on the screen; it shows " + texts(top()));
        }
        return v;
    }

    /** Clicks as a finger would: the nearest clickable view, or the list row it sits in. */
    private static void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            ViewParent parent = c.getParent();
            if (c.isClickable() || c.hasOnClickListeners()) {
                if (!c.isEnabled()) {
                    // A disabled view takes the touch and does nothing, as under a finger.
                    System.out.println("[host] not tapped: the view is disabled");
                    return;
                }
                c.performClick();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            if (parent instanceof RecyclerView) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }

    private static List<String> texts(View window) {
        List<String> out = new ArrayList<>();
        collect(window, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!seen(v)) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText().length() == 0 && v instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Id names of the visible views one can tap or type into. */
    private void ids(View v, List<String> out) {
        if (!seen(v)) {
            return;
        }
        if (v.getId() > 0 && (v.isClickable() || v instanceof EditText)) {
            try {
                String name = app.getResources().getResourceEntryName(v.getId());
                if (!out.contains(name)) {
                    out.add(name);
                }
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ids(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the windows, bottom first, into one picture of the screen and saves it. */
    private String save(List<View> windows, String name) {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View w : windows) {
            Rect at = new Rect(screen);
            if (w.getLayoutParams() instanceof WindowManager.LayoutParams && w != windows.get(0)) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                int gravity = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
                Gravity.apply(gravity, w.getWidth(), w.getHeight(), screen, lp.x, lp.y, at);
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
        return savePicture(bitmap, name);
    }

    /** Saves a picture as target/screens/NNN-NAME.png, numbered on with the screens; returns its path. */
    public static String savePicture(Bitmap picture, String name) {
        File file = new File("target/screens", String.format(Locale.ROOT, "%03d-%s.png", ++shots, name));
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + file, e);
        }
        return file.getPath();
    }
}
