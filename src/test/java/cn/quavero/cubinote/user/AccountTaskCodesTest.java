/*
 * Calls doInBackground of the log-in and registration tasks directly on the test thread, with no
 * activity, and checks the integer each returns against the users in Standins.store(). Each test
 * first runs against a reachable cloud. Only then does it call cloudUnreachable, so the no-answer
 * codes are checked last.
 */
package cn.quavero.cubinote.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.data.GuGuUser;

import host.HostBase;
import host.Standins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Store;

/**
 * The codes LoginAsyncTask and RegisterAsyncTask give for what the cloud answers, which
 * LoginActivity, EmailCheckActivity and RegisterActivity turn into their messages: log-in 1 (the
 * user kept, with the password typed, as the current user), 0 (refused: wrong password or no such
 * account), -13 (no answer); registration the new user's id, -1 (account taken), 0 (no answer:
 * RegisterActivity's "registration failed").
 */
public class AccountTaskCodesTest extends HostBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only doInBackground runs, so nothing that AsyncTask would do after it (onPostExecute)
     * happens here. The current user checked below is therefore stored by the background step
     * itself.
     */
    private int logIn(String account, String password) {
        GuGuUser user = new GuGuUser();
        user.userCode = account;
        user.passwd = password;
        user.type = GuGuUser.LOGIN_EMAIL;
        return new LoginAsyncTask(context, user, null).doInBackground();
    }

    /**
     * Unlike the log-in helper, this passes a null context and sets no type; the task gets only
     * name, account and password.
     */
    private static int register(String name, String account, String password) {
        GuGuUser user = new GuGuUser();
        user.userName = name;
        user.userCode = account;
        user.passwd = password;
        return new RegisterAsyncTask(null, user, null).doInBackground();
    }

    private static void cloudUnreachable() {
        Standins.server(1, "http://", "127.0.0.1:1");
    }

    @Test
    public void logInCodes() {
        Store.User hal = Standins.store().addUser("hal@example.com", "halpass", "Hal");
        // A wrong password and an unknown account both give 0, and neither leaves a current user
        // behind.
        assertEquals(0, logIn("hal@example.com", "nothis"));
        assertEquals(0, logIn("nobody@example.com", "halpass"));
        assertNull(GuGuUser.getCurrentUser(context));

        // The request was built as LOGIN_EMAIL, yet the kept user has LOGIN_NORMAL as its open
        // type and keeps the typed password. GlobalInfo holds the same user id.
        assertEquals(1, logIn("hal@example.com", "halpass"));
        GuGuUser kept = GuGuUser.getCurrentUser(context);
        assertEquals(hal.userId, kept.getUserId());
        assertEquals("halpass", kept.passwd);
        assertEquals(GuGuUser.LOGIN_NORMAL, kept.getOpenType());
        assertEquals(hal.userId, GlobalInfo.getInstance(context).getCurrentUser().getUserId());

        cloudUnreachable();
        // Once the cloud is unreachable, the same right credentials give -13 instead of 1.
        assertEquals(-13, logIn("hal@example.com", "halpass"));
    }

    @Test
    public void registerCodes() {
        // A successful registration returns the id the store gave the new account. A second
        // registration with the same account gives -1, whatever the name and password.
        int id = register("Ivy", "ivy@example.com", "ivypass");
        assertEquals(Standins.store().findUser("ivy@example.com").userId, id);
        assertEquals(-1, register("Ivy two", "ivy@example.com", "other"));

        cloudUnreachable();
        assertEquals(0, register("Jo", "jo@example.com", "jopass"));
    }
}
