// Stand-in for the product's cloud server, which is outside the app and commands the printers:
// its account operations.
package standin.cloud;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.data.GuGuUser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Accounts: log-in (own and third-party), registration, the mails about an address (activation,
 * binding, password reset) and their links, the update check, and what the app loads after
 * log-in (messages, friends, devices, unread feedback, push token).
 */
public class AccountOps implements CloudServer.Area {

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store();
        server.soap("Login", this::login);
        server.soap("AddUser", this::addUser);
        server.soap("OpenLogin", this::openLogin);
        server.soap("GetMsg", this::getMsg);
        server.soap("GetFriends", this::getFriends);
        server.soap("GetSmartCoreByUserID", this::getSmartCoreByUserID);
        server.des("sendEmail", this::sendEmail);
        server.des("checkEmail", this::checkEmail);
        server.des("getUserNoReadFeedBackMsg", this::getUserNoReadFeedBackMsg);
        server.des("modifyUserFcmToken", this::modifyUserFcmToken);
        server.des("cubinotesoftup", this::softUp);
        server.page("/mail", this::followMailLink);
    }

    /** The user as the app reads it (GuGuUser's JSON). */
    public static JsonObject userJson(Store.User u) {
        GuGuUser g = new GuGuUser();
        g.setUserId(u.userId);
        g.setUserCode(u.userCode);
        g.setUserName(u.userName);
        g.setGgNumber(u.ggNumber);
        g.setEmail(u.email);
        g.setEmailActive(u.emailActive ? GuGuUser.EMAIL_ACTIVE : 0);
        g.setOpenType(u.openType);
        g.setOpenid(u.openid);
        g.setFaceBookName(u.faceBookName);
        g.setGoogleName(u.googleName);
        g.setPic(u.pic);
        g.setSex(u.sex);
        g.setUserAge(u.userAge);
        g.setCityName(u.cityName);
        g.setSignature(u.signature);
        g.setOccupationID(u.occupationID);
        g.setHobbyIDs(new ArrayList<>(u.hobbyIDs));
        g.setShowPaperHead(u.showPaperHead);
        g.setShowPaperFoot(u.showPaperFoot);
        return JsonParser.parseString(g.toJson()).getAsJsonObject();
    }

    /** A reply with just a code. */
    static JsonObject code(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    static String text(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int number(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** userCode, strUserPwd: code 1 with the user, or code 0 with result "-1" (no such account) / "0" (wrong password). */
    private JsonObject login(CloudServer.Call call) {
        Store.User user = store.findUser(text(call.in, "userCode"));
        if (user == null) {
            JsonObject reply = code(0);
            reply.addProperty("result", "-1");
            return reply;
        }
        if (user.password == null || !user.password.equals(text(call.in, "strUserPwd"))) {
            JsonObject reply = code(0);
            reply.addProperty("result", "0");
            return reply;
        }
        JsonObject reply = code(1);
        reply.add("user", userJson(user));
        return reply;
    }

    /**
     * strUserCode (the email), strPassword, strUserName: code = the new user's id, -1 when the
     * account is taken, 0 when something is missing. An email account gets its activation mail.
     */
    private JsonObject addUser(CloudServer.Call call) {
        String account = text(call.in, "strUserCode");
        String password = text(call.in, "strPassword");
        if (account == null || account.trim().isEmpty() || password == null || password.isEmpty()) {
            return code(0);
        }
        if (store.findUser(account) != null) {
            return code(-1);
        }
        Store.User user = store.addUser(account, password, text(call.in, "strUserName"));
        if (user.email != null) {
            mail(call, GlobalInfo.sendEmailTypeActivate, user);
        }
        return code(user.userId);
    }

    /**
     * The parameter of a Facebook / Google log-in: nickName is the provider's user id, openid the
     * display name, type the provider. Opens an account on first use; code 1 with the user.
     */
    private JsonObject openLogin(CloudServer.Call call) {
        int type = number(call.in, "type");
        String id = text(call.in, "nickName");
        String name = text(call.in, "openid");
        if ((type != GuGuUser.LOGIN_FACEBOOK && type != GuGuUser.LOGIN_GOOGLE) || id == null || id.isEmpty()) {
            return code(0);
        }
        Store.User user = null;
        for (Store.User u : store.users.values()) {
            if (id.equals(type == GuGuUser.LOGIN_FACEBOOK ? u.faceBookId : u.googleId)) {
                user = u;
            }
        }
        if (user == null) {
            user = store.addUser(id, null, name);
            user.openType = type;
            user.openid = id;
            user.pic = text(call.in, "imgUrl");
            if (type == GuGuUser.LOGIN_FACEBOOK) {
                user.faceBookId = id;
                user.faceBookName = name;
            } else {
                user.googleId = id;
                user.googleName = name;
            }
        }
        JsonObject reply = code(1);
        reply.add("user", userJson(user));
        return reply;
    }

    /** userId: the messages waiting for the user, each handed over once. */
    private JsonObject getMsg(CloudServer.Call call) {
        int userId = number(call.in, "userId");
        JsonArray list = new JsonArray();
        for (Store.Message message : store.messages) {
            if (message.toUserID == userId && !message.delivered) {
                message.delivered = true;
                list.add(new Gson().toJsonTree(message));
            }
        }
        JsonObject reply = code(1);
        reply.add("msgList", list);
        return reply;
    }

    /** userId: the user's friends ("users") and the printers bound to them ("devices"). */
    private JsonObject getFriends(CloudServer.Call call) {
        Store.User user = store.user(number(call.in, "userId"));
        if (user == null) {
            return code(0);
        }
        JsonArray users = new JsonArray();
        JsonArray devices = new JsonArray();
        for (Integer friendId : user.friends.keySet()) {
            JsonObject friend = userJson(store.user(friendId));
            friend.addProperty("isFriend", 1);
            if (user.friends.get(friendId) != null) {
                friend.addProperty("remark", user.friends.get(friendId));
            }
            users.add(friend);
            for (Store.Device device : store.devices.values()) {
                if (device.userID == friendId) {
                    devices.add(new Gson().toJsonTree(device));
                }
            }
        }
        JsonObject reply = code(1);
        reply.add("users", users);
        reply.add("devices", devices);
        return reply;
    }

    /** intUserID: the printers bound to the user. */
    private JsonObject getSmartCoreByUserID(CloudServer.Call call) {
        int userId = number(call.in, "intUserID");
        JsonArray devices = new JsonArray();
        for (Store.Device device : store.devices.values()) {
            if (device.userID == userId) {
                devices.add(new Gson().toJsonTree(device));
            }
        }
        JsonObject reply = code(1);
        reply.add("devices", devices);
        return reply;
    }

    /**
     * email, sendEmailType, mobile (the account to bind the address to): sends the mail and
     * answers GlobalInfo's emailSend* codes.
     */
    private JsonObject sendEmail(CloudServer.Call call) {
        String email = text(call.in, "email");
        int type = number(call.in, "sendEmailType");
        Store.User owner = store.userByEmail(email);
        if (type == GlobalInfo.sendEmailTypeActivate || type == GlobalInfo.sendEmailTypeFindPwd) {
            if (owner == null) {
                return code(GlobalInfo.emailSendNoExist);
            }
            mail(call, type, owner);
            return code(GlobalInfo.emailSendSuccess);
        }
        if (type == GlobalInfo.sendEmailTypeBind) {
            Store.User user = store.findUser(text(call.in, "mobile"));
            if (user == null || email == null || !email.contains("@")) {
                return code(GlobalInfo.emailSendFail);
            }
            if (owner != null && owner != user) {
                return code(GlobalInfo.emailSendBindedExist);
            }
            // Bound at once, confirmed when the mail's link is followed.
            user.email = email;
            user.emailActive = false;
            mail(call, type, user);
            return code(GlobalInfo.emailSendSuccess);
        }
        return code(GlobalInfo.emailSendFail);
    }

    /** email: GlobalInfo's emailIs* code for the address. */
    private JsonObject checkEmail(CloudServer.Call call) {
        Store.User owner = store.userByEmail(text(call.in, "email"));
        if (owner == null) {
            return code(GlobalInfo.emailIsNoExist);
        }
        return code(owner.emailActive ? GlobalInfo.emailIsActvate : GlobalInfo.emailIsNoActvate);
    }

    /** guguNumber: code 1 when a feedback reply waits unread, else 0. */
    private JsonObject getUserNoReadFeedBackMsg(CloudServer.Call call) {
        Store.User user = store.userByGgNumber(text(call.in, "guguNumber"));
        return code(user != null && user.feedbackUnread ? 1 : 0);
    }

    /** ggNumber, accessToken: keeps the user's push token; code 1, or 0 for an unknown user. */
    private JsonObject modifyUserFcmToken(CloudServer.Call call) {
        Store.User user = store.userByGgNumber(String.valueOf(number(call.in, "ggNumber")));
        if (user == null) {
            return code(0);
        }
        user.fcmToken = text(call.in, "accessToken");
        return code(1);
    }

    /**
     * versionName: the newer version under "state" (AppVersionData), or an empty answer when the
     * app is up to date.
     */
    private JsonObject softUp(CloudServer.Call call) {
        if (compareVersions(store.latestVersion, text(call.in, "versionName")) <= 0) {
            return null;
        }
        JsonObject version = new JsonObject();
        version.addProperty("ID", "1");
        version.addProperty("versionNumber", store.latestVersion);
        version.addProperty("appType", text(call.in, "appType"));
        version.addProperty("mandatoryUpdate", store.mandatoryUpdate ? "1" : "0");
        version.addProperty("createTime", call.sysDate);
        version.addProperty("updateContentEnglish", "Version " + store.latestVersion + " is available.");
        JsonArray state = new JsonArray();
        state.add(version);
        JsonObject reply = code(1);
        reply.add("state", state);
        return reply;
    }

    /** Compares dotted version names by their numbers; a missing name is the oldest. */
    static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private void mail(CloudServer.Call call, int type, Store.User user) {
        Store.Mail mail = new Store.Mail();
        mail.type = type;
        mail.to = user.email;
        mail.userId = user.userId;
        mail.token = UUID.randomUUID().toString();
        mail.link = call.base + "/mail?token=" + mail.token;
        store.mails.add(mail);
    }

    /**
     * GET /mail?token=..: confirms the address (activation, binding); a password-reset link also
     * takes the new password as &password=..
     */
    private String followMailLink(CloudServer.Call call) {
        Store.Mail mail = null;
        for (Store.Mail m : store.mails) {
            if (m.token.equals(call.query.get("token"))) {
                mail = m;
            }
        }
        if (mail == null || mail.used) {
            return "This link is not valid.";
        }
        Store.User user = store.user(mail.userId);
        if (mail.type == GlobalInfo.sendEmailTypeFindPwd) {
            String password = call.query.get("password");
            if (password == null || password.isEmpty()) {
                return "Add the new password to the link: &password=...";
            }
            user.password = password;
            mail.used = true;
            return "Your password has been changed.";
        }
        if (!mail.to.equalsIgnoreCase(user.email)) {
            return "This address is no longer bound to the account.";
        }
        user.emailActive = true;
        mail.used = true;
        return "Your email address " + mail.to + " is confirmed.";
    }
}
