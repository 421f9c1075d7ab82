/*
 * Drives the app under Robolectric from login to each main-screen job, then checks both what the
 * screen shows and what the Store recorded. Before each test, seedUser fills the store and me
 * fields with a fresh Store holding Mia. Tests that need friends call friend before logIn so the
 * friends exist once the app starts. The helpers shownNames, hold and page read the list, press on
 * a view and name the fragment on screen. The assertions use them together with AppDriver.
 */
package cn.quavero.cubinote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.settings.AboutActivity;
import cn.quavero.cubinote.settings.ActivityFeedback;
import cn.quavero.cubinote.settings.FragmentDeviceManage;
import cn.quavero.cubinote.settings.FragmentScripConfig;
import cn.quavero.cubinote.settings.FragmentSecurity;
import cn.quavero.cubinote.settings.FragmentSettings;
import cn.quavero.cubinote.user.LoginActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import host.AppDriver;
import host.HostBase;
import host.Standins;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's jobs from the app's start, logged in through the login screen against the
 * cloud stand-in: the Home tiles, the Friends tab (J36), Me (J42), the settings rows, feedback
 * (J44), about (J45) and log-out (J46).
 */
public class MainScreenTest extends HostBase {

    /**
     * Set in seedUser before every test and read by friend, logIn and the assertions, so all of
     * them use the same Store.
     */
    private Store store;
    private Store.User me;

    @Before
    public void seedUser() {
        store = Standins.store();
        me = store.addUser("mia@example.com", "secret", "Mia");
        me.emailActive = true;
    }

    private Store.User friend(String name) {
        Store.User friend = store.addUser(name + "@example.com", "x", name);
        store.makeFriends(me.userId, friend.userId);
        return friend;
    }

    /** Starts the app, passes the guide and the terms, and logs in as Mia. */
    private AppDriver logIn() {
        // The user code, not the email, is the login name here.
        AppDriver app = AppDriver.logIn(me.userCode, "secret");
        // Fails at once if login ended on any screen but the main one, so later taps do not run on
        // the wrong screen.
        assertEquals(MainActivity.class, app.activity().getClass());
        return app;
    }

    /**
     * Reads names from the adapter rather than from child views, so rows scrolled out of sight
     * still count; an item that is not a Friend throws ClassCastException.
     */
    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Friend) list.getAdapter().getItem(i)).getUserName());
        }
        return names;
    }

    /** A finger put down on the view at (x, y), held while the app runs on, and lifted. */
    private static void hold(AppDriver app, View view, float x, float y) {
        // Both events share down as their down time, which ties the UP to the same gesture; the
        // idle in between lets the app run what the press posted before the finger lifts.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        app.idle();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        app.idle();
    }

    /**
     * Returns the class of the fragment now in R.id.layout_content; if that container holds none,
     * getClass throws NullPointerException.
     */
    private static Class<?> page(AppDriver app) {
        return ((FragmentActivity) app.activity()).getSupportFragmentManager()
                .findFragmentById(R.id.layout_content).getClass();
    }

    @Test
    public void homeTabShowsTheTiles() {
        AppDriver app = logIn();
        // containsAll ignores order and extra texts, so only the presence of the six tile labels
        // is checked.
        assertTrue(app.texts().containsAll(Arrays.asList("Text", "Image", "QR code", "Diary", "Web", "Email print")));
    }

    @Test
    public void friendsTabListsTheFriendsUnderTheirLettersTheSideBarJumpsAndAFriendGetsANote() {
        // Names go in unsorted and mix lower case with Chinese, so the order asserted below comes
        // from the app's sorting, not from insertion order.
        for (String name : new String[] {"zoe", "Finn", "张伟", "Anna", "Carl", "Emil", "Dora", "Ben", "Gus",
                "Hana", "Ivy", "Jon", "李明"}) {
            friend(name);
        }
        AppDriver app = logIn();
        app.tap("mainmenu_friend");
        ListView list = (ListView) app.view("lv_friend_list");
        // Expected order: the capitalised Latin names from A to J, then 李明 and 张伟, with lower-case
        // zoe last.
        assertEquals(Arrays.asList("Anna", "Ben", "Carl", "Dora", "Emil", "Finn", "Gus", "Hana", "Ivy", "Jon",
                "李明", "张伟", "zoe"), shownNames(list));

        View bar = app.view("letter_side_bar");
        // f is 6, so y falls in the middle of band 6 of 27 equal bands counted from 0; with A in
        // band 1, that band is F.
        int f = 'F' - 'A' + 1;
        hold(app, bar, bar.getWidth() / 2f, bar.getHeight() * (f + 0.5f) / 27);
        // Finn is at index 5 of the sorted list, so jumping to F scrolls it to the top.
        assertEquals(5, list.getFirstVisiblePosition());

        app.tap("Finn");
        // The friend's userId must arrive as the userId extra; the default of 0 would mean the
        // extra was missing.
        assertEquals(SelectEditActivity.class, app.activity().getClass());
        assertEquals(store.findUser("Finn@example.com").userId, app.activity().getIntent().getIntExtra("userId", 0));
    }

    @Test
    public void aDeletedFriendIsGoneFromTheListAndFromTheServer() {
        friend("Anna");
        Store.User zoe = friend("zoe");
        AppDriver app = logIn();
        app.tap("mainmenu_friend");
        ListView list = (ListView) app.view("lv_friend_list");
        // Child 1 is the second visible row, which is zoe because Anna sorts first.
        View row = list.getChildAt(1);
        // The row centre is given in the list's coordinates, since the hold is sent to the list
        // and not to the row.
        hold(app, list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        app.tap("OK");
        assertEquals(Arrays.asList("Anna"), shownNames(list));
        // Checks the Store as well, so a list that changed only on screen would fail.
        assertFalse(store.user(me.userId).friends.containsKey(zoe.userId));
    }

    @Test
    public void meShowsTheNameAndNumberAndCopiesTheNumber() {
        AppDriver app = logIn();
        app.tap("iv_me");
        assertTrue(app.texts().contains("Mia"));
        // The number is shown after an "ID: " prefix.
        assertTrue(app.texts().contains("ID: " + me.ggNumber));
        app.tap("ll_gugu_num_copy");
        // Reads the clipboard through the same application context the app runs in.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me.ggNumber, clipboard.getText().toString());
    }

    @Test
    public void eachSettingsRowOpensItsPage() {
        AppDriver app = logIn();
        app.tap("iv_me");
        app.tap("rl_setting");
        // Each fragment row is checked through page and undone with back before the next tap;
        // Feedback and About open activities instead, so they are checked through app.activity().
        assertEquals(FragmentSettings.class, page(app));
        app.tap("My printers");
        assertEquals(FragmentDeviceManage.class, page(app));
        app.back();
        app.tap("Account security");
        assertEquals(FragmentSecurity.class, page(app));
        app.back();
        app.tap("Note settings");
        assertEquals(FragmentScripConfig.class, page(app));
        app.back();
        app.tap("Feedback");
        assertEquals(ActivityFeedback.class, app.activity().getClass());
        app.back();
        app.tap("About");
        assertEquals(AboutActivity.class, app.activity().getClass());
    }

    @Test
    public void feedbackWithoutContentShowsTheHintAndWithContentReachesTheServer() {
        AppDriver app = logIn();
        app.tap("iv_me");
        app.tap("rl_setting");
        app.tap("Feedback");
        // An empty submit must show the hint and send nothing, which the empty feedbacks list
        // confirms.
        app.tap("submit_btn");
        assertEquals("Please write your feedback.", app.toast());
        assertTrue(store.feedbacks().isEmpty());

        app.type("edt_feedback_content", "The paper jams.");
        app.type("edt_contact", "mia@example.com");
        app.tap("submit_btn");
        // A single entry shows that the earlier empty submit left nothing behind and that this
        // submit was sent once.
        assertEquals(1, store.feedbacks().size());
        assertEquals("The paper jams.", store.feedbacks().get(0).content);
        assertEquals("mia@example.com", store.feedbacks().get(0).contact);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AppDriver app = logIn();
        app.tap("iv_me");
        app.tap("rl_setting");
        app.tap("About");
        Context context = RuntimeEnvironment.getApplication();
        // The expected text is built from the installed package's versionName, so it follows the
        // build.
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        assertTrue(app.texts().contains("V" + version));

        // A version list whose first entry is null offers nothing new.
        Standins.cloud().des("cubinotesoftup", call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 1);
            JsonArray state = new JsonArray();
            state.add(JsonNull.INSTANCE);
            reply.add("state", state);
            return reply;
        });
        app.tap("rl_version");
        // After the check, the label still reads V followed by the installed version.
        assertEquals("V" + version, ((TextView) app.view("tv_version")).getText().toString());
    }

    @Test
    public void logOutReturnsToTheLoginScreenAndTheNextStartDoesNotLogIn() {
        AppDriver app = logIn();
        app.tap("iv_me");
        app.tap("rl_setting");
        // The screens that come up are recorded as they resume.
        final List<Class<?>> resumed = new ArrayList<>();
        // Registered only after settings is reached, so the list records screens resumed from the
        // log-out onward, and resumed.get(0) is the first screen shown after the tap.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed.add(activity.getClass());
            }
        });
        app.tap("Log out");
        assertEquals(LoginActivity.class, resumed.get(0));
        // No current user may remain stored after log-out.
        assertNull(GuGuUser.getCurrentUser(RuntimeEnvironment.getApplication()));

        // close followed by launch starts the app without logging in, so it must stop at
        // LoginActivity.
        app.close();
        app = AppDriver.launch();
        assertEquals(LoginActivity.class, app.activity().getClass());
    }

    /** Activity lifecycle callbacks that do nothing unless overridden. */
    private static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
