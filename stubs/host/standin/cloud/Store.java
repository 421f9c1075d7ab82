// Stand-in for the product's cloud server, which is outside the app and commands the printers:
// the server's data, kept in memory.
package standin.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the cloud server stand-in knows, shared by all its operation classes. Operations run
 * while the server holds this object's lock; code of a run reads and seeds it through the
 * synchronized methods. The entity classes are plain records with public fields; where a field has
 * the name of a key of the app's JSON it holds that key's value.
 */
public class Store {

    /** An account. */
    public static class User {
        public int userId;
        /** The account the user logs in with: an email address or a phone number. */
        public String userCode;
        public String userName;
        public String password;
        /** The user's number, numeric (the app parses it as an int). */
        public String ggNumber;
        /** The bound email address (null when none) and whether its owner confirmed it. */
        public String email;
        public boolean emailActive;
        /** GuGuUser.LOGIN_NORMAL, or LOGIN_FACEBOOK / LOGIN_GOOGLE for an account opened that way. */
        public int openType;
        public String openid;
        /** Third-party accounts linked to this one: the provider's user id and display name. */
        public String faceBookId;
        public String faceBookName;
        public String googleId;
        public String googleName;
        /** Profile. */
        public String pic;
        /** The picture the user uploaded (served at pic), or null. */
        public byte[] picture;
        public String sex;
        public String userAge;
        public String cityName;
        /** Empty when the user has none: the app takes its length. */
        public String signature = "";
        public Integer occupationID = 0;
        public List<Integer> hobbyIDs = new ArrayList<>();
        public int showPaperHead = 1;
        public int showPaperFoot = 1;
        /** Firebase token for pushes. */
        public String fcmToken;
        /** Whether a reply to the user's feedback waits unread. */
        public boolean feedbackUnread;
        /** Friends: user id to the remark this user gave them (null when none). */
        public Map<Integer, String> friends = new LinkedHashMap<>();
    }

    /** A printer, known by its GUID; userID is the user it is bound to, 0 when unbound. */
    public static class Device {
        public String guid;
        public String name;
        public int type;
        public int userID;
        public int state = 3;
        public int isOnline = 1;
        public int led;
        public int buz;
        public int speed = 2;
        public int btstate = 1;
        public String btpincode = "";
        /** The printer's MAC (its hotspot is named after the last four characters) and firmware version (10 is 1.0). */
        public String mac;
        public int version = 10;
        /** The quick-print template its button prints; 0: the server's default one. */
        public int templateId;
        /** Standby asked for (stopDevice's stopType), -1 when none; how many factory resets it had. */
        public int standby = -1;
        public int resets;
        /** Email printing: the address mapped to the printer (null when none) and its allowed senders. */
        public String mailAddress;
        public List<String> whiteList = new ArrayList<>();
    }

    /** A message waiting for the app of toUserID (fetched by GetMsg); the fields are the app's keys. */
    public static class Message {
        public int msgID;
        public int type;
        public String dateTime;
        public int userID;
        public int toUserID;
        public String userName;
        public String userPic;
        public String noticeMsg;
        /** Base64 of the content, with '-' for '+' as the app expects. */
        public String msgContent;
        public String deviceId;
        public String deviceName;
        public int isAdded;
        /** Set once GetMsg has handed the message over. */
        public transient boolean delivered;
        /** Set once its push has been handed over (FCM keeps a push until the user's phone takes it). */
        public transient boolean pushed;
    }

    /** A mail the server sent; fetching link does what the mail's link does. */
    public static class Mail {
        /** GlobalInfo.sendEmailTypeActivate, sendEmailTypeBind or sendEmailTypeFindPwd. */
        public int type;
        public String to;
        /** The user the mail is about. */
        public int userId;
        public String link;
        public String token;
        /** Whether the link has been followed. */
        public boolean used;
    }

    /** A note the app sent to a printer. */
    public static class PrintJob {
        public int id;
        public int fromUserId;
        public int toUserId;
        public String guid;
        /** The content as the app sent it. */
        public String content;
        public int state;
        public String time;
    }

    /** A quick-print template a user uploaded. */
    public static class Template {
        public int id;
        public int userId;
        public String name;
        public String photo;
        /** When it was uploaded, as the server writes times (yyyy-MM-ddTHH:mm:ss). */
        public String createTime;
    }

    /** A code the web site shows for logging in with the phone: scanned by userId, then authorised. */
    public static class WebLogin {
        public String guid;
        public int userId;
        public boolean authorised;
    }

    /** Feedback a user sent from the app. */
    public static class Feedback {
        public int userId;
        public String content;
        /** The address the user left for an answer (may be empty). */
        public String contact;
        public String softwareVersion;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();
    public final List<PrintJob> printJobs = new ArrayList<>();
    public final List<Template> templates = new ArrayList<>();
    public final Map<String, WebLogin> webLogins = new LinkedHashMap<>();
    public final List<Feedback> feedbacks = new ArrayList<>();

    /** The latest app version offered by the update check (not newer than the app's 1.0 at first). */
    public String latestVersion = "1.0";
    public boolean mandatoryUpdate;

    private int lastId = 1000;

    /** A new id for any record (users, messages, print jobs, templates). */
    public synchronized int nextId() {
        return ++lastId;
    }

    /**
     * Adds an account; an account that is an email address is also its (not yet confirmed) email.
     */
    public synchronized User addUser(String userCode, String password, String userName) {
        User user = new User();
        user.userId = nextId();
        user.userCode = userCode;
        user.password = password;
        user.userName = userName;
        user.ggNumber = String.valueOf(100000 + user.userId);
        if (userCode != null && userCode.contains("@")) {
            user.email = userCode;
        }
        users.put(user.userId, user);
        return user;
    }

    public synchronized User user(int userId) {
        return users.get(userId);
    }

    /** The user whose account or bound email is this (case of the address ignored), or null. */
    public synchronized User findUser(String account) {
        if (account == null) {
            return null;
        }
        for (User user : users.values()) {
            if (account.equals(user.userCode)) {
                return user;
            }
        }
        return userByEmail(account);
    }

    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByGgNumber(String ggNumber) {
        for (User user : users.values()) {
            if (user.ggNumber.equals(ggNumber)) {
                return user;
            }
        }
        return null;
    }

    /** Adds a printer that is not bound to anyone. */
    public synchronized Device addDevice(String guid, String name, int type) {
        Device device = new Device();
        device.guid = guid;
        device.name = name;
        device.type = type;
        devices.put(guid, device);
        return device;
    }

    public synchronized Device device(String guid) {
        return devices.get(guid);
    }

    /** Makes two users friends of each other. */
    public synchronized void makeFriends(int userId, int otherUserId) {
        users.get(userId).friends.put(otherUserId, null);
        users.get(otherUserId).friends.put(userId, null);
    }

    public synchronized Mail lastMail() {
        return mails.isEmpty() ? null : mails.get(mails.size() - 1);
    }

    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    public synchronized List<PrintJob> printJobs() {
        return new ArrayList<>(printJobs);
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Sets the version the update check offers, and whether the update is mandatory. */
    public synchronized void setLatestVersion(String versionName, boolean mandatory) {
        latestVersion = versionName;
        mandatoryUpdate = mandatory;
    }
}
