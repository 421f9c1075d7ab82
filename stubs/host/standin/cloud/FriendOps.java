// Stand-in for the product's cloud server, which is outside the app and commands the printers:
// its friend, message and web log-in operations.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Friends: search, friend requests and their acceptance, the notice of a note sent to a friend
 * (each recorded as a message for the other user, which GetMsg hands over once, and its push once), and
 * the web site's log-in by QR code (the phone scans the code, then confirms it).
 */
public class FriendOps implements CloudServer.Area {

    /** SendAddFriendMsg: the request is recorded for the other user. */
    static final int SENT = 0;
    /** SendAddFriendMsg: no user has that id. */
    static final int NO_SUCH_USER = 99;

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store();
        server.soap("SearchUserList", this::searchUserList);
        server.soap("SendAddFriendMsg", this::sendAddFriendMsg);
        server.soap("AddFriend", this::addFriend);
        server.soap("SendNoticeMsg", this::sendNoticeMsg);
        server.des("scanWebQRCode", this::scanWebQRCode);
        server.des("authWebLogin", this::authWebLogin);
    }

    /**
     * userId, userCode (the text searched for: a number, an account or an email): code 1 with the
     * users found under "users" (isFriend 1 for the searcher's friends), or code 0.
     */
    private JsonObject searchUserList(CloudServer.Call call) {
        Store.User searcher = store.user(AccountOps.number(call.in, "userId"));
        String text = AccountOps.text(call.in, "userCode");
        JsonArray users = new JsonArray();
        for (Store.User u : store.users.values()) {
            if (text != null && (text.equals(u.ggNumber) || text.equals(u.userCode) || text.equalsIgnoreCase(u.email))) {
                JsonObject friend = AccountOps.userJson(u);
                friend.addProperty("isFriend", searcher != null && searcher.friends.containsKey(u.userId) ? 1 : 0);
                users.add(friend);
            }
        }
        if (users.size() == 0) {
            return AccountOps.code(0);
        }
        JsonObject reply = AccountOps.code(1);
        reply.add("users", users);
        return reply;
    }

    /** A Message (userID asks toUserID, msgContent): records it as a type-1 message for toUserID. */
    private JsonObject sendAddFriendMsg(CloudServer.Call call) {
        Store.User from = store.user(AccountOps.number(call.in, "userID"));
        Store.User to = store.user(AccountOps.number(call.in, "toUserID"));
        if (to == null) {
            return AccountOps.code(NO_SUCH_USER);
        }
        if (from == null) {
            return AccountOps.code(-1);
        }
        message(1, from, to, AccountOps.text(call.in, "msgContent"), null);
        return AccountOps.code(SENT);
    }

    /**
     * A Message (userID accepts the request of toUserID, msgContent): makes them friends and
     * records a type-2 message for toUserID; code 1, or 0 when toUserID asked nothing.
     */
    private JsonObject addFriend(CloudServer.Call call) {
        Store.User accepter = store.user(AccountOps.number(call.in, "userID"));
        Store.User asker = store.user(AccountOps.number(call.in, "toUserID"));
        if (accepter == null || asker == null || !asked(asker, accepter)) {
            return AccountOps.code(0);
        }
        store.makeFriends(accepter.userId, asker.userId);
        message(2, accepter, asker, AccountOps.text(call.in, "msgContent"), null);
        return AccountOps.code(1);
    }

    /** A Message telling toUserID that userID sent a note (type 3) to their printer: recorded; code 1. */
    private JsonObject sendNoticeMsg(CloudServer.Call call) {
        Store.User from = store.user(AccountOps.number(call.in, "userID"));
        Store.User to = store.user(AccountOps.number(call.in, "toUserID"));
        if (from == null || to == null) {
            return AccountOps.code(0);
        }
        int type = AccountOps.number(call.in, "type");
        message(type == 0 ? 3 : type, from, to, AccountOps.text(call.in, "msgContent"), AccountOps.text(call.in, "deviceId"));
        return AccountOps.code(1);
    }

    /** guid, userId: the phone has scanned the web page's code; code 1, or 0 for an unknown or used code. */
    private JsonObject scanWebQRCode(CloudServer.Call call) {
        Store.WebLogin login = store.webLogins.get(AccountOps.text(call.in, "guid"));
        Store.User user = store.user(AccountOps.number(call.in, "userId"));
        if (login == null || login.authorised || user == null) {
            return AccountOps.code(0);
        }
        login.userId = user.userId;
        return AccountOps.code(1);
    }

    /** guid: the user who scanned the code confirms; the web page is logged in (the run's output says so); code 1, else 0. */
    private JsonObject authWebLogin(CloudServer.Call call) {
        Store.WebLogin login = store.webLogins.get(AccountOps.text(call.in, "guid"));
        if (login == null || login.authorised || login.userId == 0) {
            return AccountOps.code(0);
        }
        login.authorised = true;
        System.out.println("[cloud] the web session of log-in code " + login.guid + " is authorised for "
                + store.user(login.userId).userName);
        return AccountOps.code(1);
    }

    private boolean asked(Store.User asker, Store.User asked) {
        for (Store.Message m : store.messages) {
            if (m.type == 1 && m.userID == asker.userId && m.toUserID == asked.userId) {
                return true;
            }
        }
        return false;
    }

    private void message(int type, Store.User from, Store.User to, String content, String deviceId) {
        Store.Message m = new Store.Message();
        m.msgID = store.nextId();
        m.type = type;
        m.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        m.userID = from.userId;
        m.toUserID = to.userId;
        m.userName = from.userName;
        m.userPic = from.pic;
        m.msgContent = content;
        m.deviceId = deviceId;
        store.messages.add(m);
    }

    /**
     * The pushes the cloud sent the user and the user's phone has not taken yet, as their data (the
     * keys MyFireBaseMessageService reads); each is handed over once, as FCM keeps a push until the
     * phone takes it, whether or not GetMsg has fetched its message since.
     */
    public static List<Map<String, String>> takePushes(Store store, int userId) {
        List<Map<String, String>> pushes = new ArrayList<>();
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (m.toUserID != userId || m.pushed) {
                    continue;
                }
                m.pushed = true;
                Map<String, String> data = new LinkedHashMap<>();
                data.put("msgID", String.valueOf(m.msgID));
                data.put("type", String.valueOf(m.type));
                data.put("dateTime", m.dateTime);
                data.put("userID", String.valueOf(m.userID));
                data.put("toUserID", String.valueOf(m.toUserID));
                data.put("isAdded", String.valueOf(m.isAdded));
                put(data, "userName", m.userName);
                put(data, "userPic", m.userPic);
                put(data, "msgContent", m.msgContent);
                put(data, "deviceId", m.deviceId);
                put(data, "deviceName", m.deviceName);
                pushes.add(data);
            }
        }
        return pushes;
    }

    private static void put(Map<String, String> data, String key, String value) {
        if (value != null) {
            data.put(key, value);
        }
    }

    /** A code the web site shows for logging in with the phone: the QR text and its guid. */
    public static String newWebLogin(Store store, String base) {
        Store.WebLogin login = new Store.WebLogin();
        synchronized (store) {
            login.guid = "web-" + store.nextId();
            store.webLogins.put(login.guid, login);
        }
        String code = java.util.Base64.getEncoder().encodeToString(login.guid.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        return base + "/Login?type=Cubinote&guid=" + code;
    }
}
