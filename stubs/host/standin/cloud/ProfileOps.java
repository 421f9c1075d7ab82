// Stand-in for the product's cloud server, which is outside the app and commands the printers:
// its profile operations.
package standin.cloud;

import cn.quavero.cubinote.GlobalInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The user's profile: its fields (ModifyUserInfo, GetUserInfo), the occupation and hobby lists
 * to choose from, the picture (SaveUserinfoPicture, served back at /userpic), the password change,
 * and the Facebook / Google accounts linked to it (DES bindThirdPart).
 */
public class ProfileOps implements CloudServer.Area {

    /** The occupations offered: id, name. */
    public static final String[] OCCUPATIONS = {"Student", "Teacher", "Engineer", "Designer", "Doctor", "Artist",
            "Office worker", "Other"};
    /** The hobbies offered (the hobby page shows ten at a time). */
    public static final String[] HOBBIES = {"Reading", "Music", "Films", "Travel", "Cooking", "Drawing", "Photography",
            "Football", "Running", "Swimming", "Chess", "Gardening", "Games", "Dancing", "Writing", "Hiking"};

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store();
        server.soap("ModifyUserInfo", this::modifyUserInfo);
        server.soap("GetUserInfo", this::getUserInfo);
        server.soap("GetOccupation", this::getOccupation);
        server.soap("GetHobby", this::getHobby);
        server.soap("SaveUserinfoPicture", this::saveUserinfoPicture);
        server.soap("ResetPassWordByPassWord", this::resetPassWordByPassWord);
        server.des("bindThirdPart", this::bindThirdPart);
        server.file("/userpic", this::userPicture);
    }

    /**
     * intUserID, property, propertyValue: sets one field of the profile; code 1, or 0 for an
     * unknown user, property or value.
     */
    private JsonObject modifyUserInfo(CloudServer.Call call) {
        Store.User user = store.user(AccountOps.number(call.in, "intUserID"));
        String property = AccountOps.text(call.in, "property");
        String value = AccountOps.text(call.in, "propertyValue");
        if (user == null || property == null || value == null) {
            return AccountOps.code(0);
        }
        try {
            switch (property) {
                case "userName":
                    user.userName = value;
                    break;
                case "sex":
                    user.sex = value;
                    break;
                case "userAge":
                    user.userAge = value;
                    break;
                case "cityName":
                    user.cityName = value;
                    break;
                case "Signature":
                    user.signature = value;
                    break;
                case "occupationID":
                    user.occupationID = Integer.valueOf(value.trim());
                    break;
                case "hobbyIDs": {
                    List<Integer> ids = new ArrayList<>();
                    JsonParser.parseString(value).getAsJsonArray().forEach(id -> ids.add(id.getAsInt()));
                    user.hobbyIDs = ids;
                    break;
                }
                case "showPaperHead":
                    user.showPaperHead = Integer.parseInt(value.trim());
                    break;
                case "showPaperFoot":
                    user.showPaperFoot = Integer.parseInt(value.trim());
                    break;
                default:
                    return AccountOps.code(0);
            }
        } catch (RuntimeException badValue) {
            return AccountOps.code(0);
        }
        return AccountOps.code(1);
    }

    /** userid: code 1 with the user, or code 0. */
    private JsonObject getUserInfo(CloudServer.Call call) {
        Store.User user = store.user(AccountOps.number(call.in, "userid"));
        if (user == null) {
            return AccountOps.code(0);
        }
        JsonObject reply = AccountOps.code(1);
        reply.add("user", AccountOps.userJson(user));
        return reply;
    }

    /** The occupations to choose from, numbered from 1. */
    private JsonObject getOccupation(CloudServer.Call call) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < OCCUPATIONS.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("occupationID", i + 1);
            o.addProperty("occupationName", OCCUPATIONS[i]);
            list.add(o);
        }
        JsonObject reply = AccountOps.code(1);
        reply.add("occupations", list);
        return reply;
    }

    /** The hobbies to choose from, numbered from 1. */
    private JsonObject getHobby(CloudServer.Call call) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < HOBBIES.length; i++) {
            JsonObject h = new JsonObject();
            h.addProperty("hobbyID", i + 1);
            h.addProperty("hobbyName", HOBBIES[i]);
            h.addProperty("sortid", i + 1);
            h.addProperty("parenID", 0);
            list.add(h);
        }
        JsonObject reply = AccountOps.code(1);
        reply.add("hobby", list);
        return reply;
    }

    /**
     * userId, strphoto (Base64 of the picture): keeps the picture and points the user's pic at
     * its address here; code 1, or 0.
     */
    private JsonObject saveUserinfoPicture(CloudServer.Call call) {
        Store.User user = store.user(AccountOps.number(call.in, "userId"));
        String photo = AccountOps.text(call.in, "strphoto");
        if (user == null || photo == null || photo.isEmpty()) {
            return AccountOps.code(0);
        }
        try {
            user.picture = Base64.getMimeDecoder().decode(photo);
        } catch (IllegalArgumentException notBase64) {
            return AccountOps.code(0);
        }
        // A new address for each picture, so that no cache keeps showing the old one.
        user.pic = call.base + "/userpic?userId=" + user.userId + "&v=" + store.nextId();
        return AccountOps.code(1);
    }

    /** GET /userpic?userId=..: the user's picture. */
    private byte[] userPicture(CloudServer.Call call) {
        String id = call.query.get("userId");
        Store.User user = id == null || !id.matches("\\d+") ? null : store.user(Integer.parseInt(id));
        return user == null ? null : user.picture;
    }

    /**
     * userId, oldePassWord, newPassWord: code 1 when the old password is the user's, -1 for no
     * such user, -2 for a wrong old password, 0 for an empty new one.
     */
    private JsonObject resetPassWordByPassWord(CloudServer.Call call) {
        Store.User user = store.user(AccountOps.number(call.in, "userId"));
        if (user == null) {
            return AccountOps.code(-1);
        }
        if (user.password == null || !user.password.equals(AccountOps.text(call.in, "oldePassWord"))) {
            return AccountOps.code(-2);
        }
        String password = AccountOps.text(call.in, "newPassWord");
        if (password == null || password.isEmpty()) {
            return AccountOps.code(0);
        }
        user.password = password;
        return AccountOps.code(1);
    }

    /**
     * userId, thirdPartType (0 Facebook, 1 Google, as BindThirdActivity numbers them),
     * thirdPartId, thirdPartName: links the provider's account to the user. GlobalInfo's
     * thirdBind* codes: already linked to another user is thirdBindFailExist.
     */
    private JsonObject bindThirdPart(CloudServer.Call call) {
        Store.User user = store.user(AccountOps.number(call.in, "userId"));
        int type = AccountOps.number(call.in, "thirdPartType");
        String id = AccountOps.text(call.in, "thirdPartId");
        String name = AccountOps.text(call.in, "thirdPartName");
        if (user == null || id == null || id.isEmpty() || (type != 0 && type != 1)) {
            return AccountOps.code(GlobalInfo.thirdBindFail);
        }
        for (Store.User other : store.users.values()) {
            if (other != user && id.equals(type == 0 ? other.faceBookId : other.googleId)) {
                return AccountOps.code(GlobalInfo.thirdBindFailExist);
            }
        }
        if (type == 0) {
            user.faceBookId = id;
            user.faceBookName = name;
        } else {
            user.googleId = id;
            user.googleName = name;
        }
        return AccountOps.code(GlobalInfo.thirdBindSuccess);
    }
}
