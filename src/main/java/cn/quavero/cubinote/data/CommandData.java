/*
 * Models one print message: sender and receiver ids, a command code, message type, priority and a
 * PrintContent list of items to print. Gson turns it into JSON, which is wrapped between fixed
 * start and end markers for sending or logging in; it is parsed back only after a JSON-object
 * check. Before printing, insertHead puts header items at the front of the content and insertTail
 * appends two icon items. clearScripHead and clearTail remove them again, choosing how many from
 * the priority, msgType, hasTimer and hasTail values rather than by inspecting the items, so the
 * insert and clear methods must stay in step.
 */
package cn.quavero.cubinote.data;

import android.content.Context;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.ConvertTools;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.webservice.MsgDES;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandData implements Serializable {

    /**
     * HEAD and END surround the JSON body in both outgoing formats; LOGIN_HEAD or SEND_HEAD goes
     * before HEAD to mark which kind it is.
     */
    private static final String HEAD = "&*#S#*&";
    private static final String END = "&*#E#*&";
    private static final String LOGIN_HEAD = "MAC ";
    private static final String SEND_HEAD = "SEND ";

    public String imei;
    /**
     * Non-null by default, which resetScripHead relies on when it calls toUserId.equals.
     */
    public String toUserId = "1440";
    public String userId;
    public String strDate;
    /**
     * Defaults to PRINT; the values come from the Command constants below.
     */
    public int command = Command.PRINT;
    public int result;
    public String smartGuid;
    public int paperType = 0;

    /**
     * Although private, blueDevName and blueAdd are still written by Gson and by Java
     * serialization, which read fields directly.
     */
    private String blueDevName;

    public String getBlueDevName() {
        return blueDevName;
    }

    public void setBlueDevName(String blueDevName) {
        this.blueDevName = blueDevName;
    }

    public String getBlueAdd() {
        return blueAdd;
    }

    public void setBlueAdd(String blueAdd) {
        this.blueAdd = blueAdd;
    }

    private String blueAdd;


    /**
     * 0 means the id and guid fields are plain and 1 means desEncrypt has replaced them; being
     * non-transient, the flag also goes into the JSON.
     */
    private int encryptFlag = 0;


    /**
     * Runs only while encryptFlag is 0 and sets it to 1 first, so a second call cannot encrypt
     * already-encrypted values. toUserId, userId and smartGuid are each replaced by their form
     * encrypted with pkey. getToUserIdByInt and getUserIdByInt parse these same strings, so after
     * this call they see encrypted text instead of the ids.
     */
    public void desEncrypt(String pkey) {

        if (encryptFlag == 0) {
            encryptFlag = 1;

            setToUserId(MsgDES.EncryptAsDoNet(toUserId, pkey));
            setUserId(MsgDES.EncryptAsDoNet(userId, pkey));
            setSmartGuid(MsgDES.EncryptAsDoNet(smartGuid, pkey));
        }
    }

    public void desDecrypt(String pkey) {
        if (encryptFlag == 1) {
            encryptFlag = 0;
        }
    }

    /**
     * A flag counts as set for any nonzero value, so setHasTimer(2) reads back as true.
     */
    public boolean hasTimer() {
        return hasTimer != 0;
    }

    public boolean hasHead() {
        return this.hasHead != 0;
    }

    public boolean hasSignature() {
        return this.hasSignature != 0;
    }

    public boolean hasTail() {
        return this.hasTail != 0;
    }

    public void setHasTimer(int hasTimer) {
        this.hasTimer = hasTimer;
    }

    public void setHasTail(int hasTail) {
        this.hasTail = hasTail;
    }

    public void setHasSignature(int hasSignature) {
        this.hasSignature = hasSignature;
    }

    public void setHasHead(int hasHead) {
        this.hasHead = hasHead;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    /**
     * Being transient, Gson neither writes nor reads this field. Objects parsed from JSON get this
     * default from the constructor, while deepCopy results come back with null.
     */
    public transient String toName = "Cubinote";

    public boolean isFromTtemplate = false;

    /**
     * Returns a new instance with command PRINT and every other field at its default.
     */
    public static CommandData createCommandData(Context context) {

        CommandData data = new CommandData();

        data.setCommand(Command.PRINT);

        return data;

    }

    /**
     * Concatenates the parts with no separators, e.g. SEND &*#S#*&{...}&*#E#*&.
     */
    public String toSendString() {
        return SEND_HEAD + HEAD + toJson() + END;

    }

    public String toLoginData() {
        return LOGIN_HEAD + HEAD + toJson() + END;
    }

    public String toJson() {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    /**
     * Accepts only text that org.json parses as an object; a JSON array such as [1], or plain
     * words, returns false.
     */
    public static boolean checkDataIsJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for null input, for text that is not a JSON object, or when Gson throws (the
     * stack trace is printed). Gson builds the object through the no-arg constructor, so keys
     * missing from the JSON keep field defaults such as command PRINT and a fresh PrintContent.
     */
    public static CommandData jsonStrToCommandData(String jsonStr) {

        if (jsonStr == null) {
            return null;
        }

        if (!CommandData.checkDataIsJson(jsonStr)) {
            return null;
        }

        CommandData data = null;
        Gson gson = new Gson();
        try {
            data = gson.fromJson(jsonStr, CommandData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public String getToUserId() {
        return toUserId;
    }

    public int getToUserIdByInt() {
        return ConvertTools.strToInt(this.toUserId, 0);
    }

    public int getUserIdByInt() {
        return ConvertTools.strToInt(this.userId, 0);
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getImei() {

        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Starts as an empty PrintContent, so insertHead and insertTail can add items to a new
     * instance right away.
     */
    public PrintContent content = new PrintContent();

    public PrintContent getPrintContent() {
        return content;
    }

    public void setPrintContent(PrintContent content) {
        this.content = content;
    }

    public String getSmartGuid() {
        return smartGuid;
    }

    public void setSmartGuid(String smartGuid) {
        this.smartGuid = smartGuid;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    /**
     * By default the message is to oneself, with a head, a timer and a tail but no signature;
     * insertHead, insertTail and the clear methods read and set these values.
     */
    int msgType = MsgType.TO_MINE;

    int priority = Priority.NORMAL;

    int hasHead = 1;

    int hasSignature = 0;

    int hasTail = 1;

    int hasTimer = 1;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Round-trips through Java serialization, so CommandData and everything it reaches,
     * PrintContent and SubContent included, are Serializable. The transient toName is lost.
     */
    public Object deepCopy() throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bout);
        out.writeObject(this);
        // Reads back from the bytes just written, so the result shares no objects with this
        // instance.
        ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
        ObjectInputStream in = new ObjectInputStream(bin);
        return in.readObject();
    }

    /**
     * These nested classes hold only int constants; Command supplies the values for the command
     * field.
     */
    public class Command {
        public static final int LOGIN = 1;

        public static final int SETTINGS = 2;

        public static final int PRINT = 3;

        public static final int REPORT_STATE = 4;

        public static final int INQUIRY = 5;

        public static final int UPLOAD_ICON = 6;
    }

    /**
     * Gson and Java serialization use field names, so these go out as pkgCount, pkgNo and printID,
     * even though the accessors say PackageCount, PackageNo and PrintTableID.
     */
    public int pkgCount = 1;
    public int pkgNo = 1;

    public int getPackageCount() {
        return pkgCount;
    }

    public void setPackageCount(int pkgCount) {
        this.pkgCount = pkgCount;
    }

    public int getPackageNo() {
        return pkgNo;
    }

    public void setPackageNo(int pkgNo) {
        this.pkgNo = pkgNo;
    }

    public int printID = 1;

    public int getPrintTableID() {
        return printID;
    }

    public void setPrintTableID(int id) {
        this.printID = id;
    }

    public class ContentType {
        public static final int TEXT = 1;
        public static final int BARCODE = 2;
        public static final int QRCODE = 3;
        public static final int ICON = 4;
        public static final int IMAGE = 5;
    }

    public class SripType {
        public static final int SCRIP_TEXT = 1;
        public static final int SCRIP_DIARY = 2;
        public static final int SCRIP_QRCODE = 3;
        public static final int SCRIP_WEB = 4;
        public static final int SCRIP_IMAGE = 5;
        public static final int SCRIP_EMAIL = 6;
    }

    public class MsgType {
        public static final int TO_MINE = 1;
        public static final int TO_FRIEND = 2;
        public static final int SUBSCRIBE = 3;
        public static final int DraftScrip = 4;
    }

    public class Priority {
        public static final int NORMAL = 0;
        public static final int IMPORTANT = 1;
    }

    public class FONT {
        /**
         * 字体大小1
         */
        public static final int FONT_SIZE1 = 1;

        /**
         * 字体大小2
         */
        public static final int FONT_SIZE2 = 2;

        /**
         * 非粗体
         */
        public static final int FONT_BOLD_FALSE = 0;

        public static final int FONT_BOLD_TRUE = 1;

        public static final int FONT_UNDERLINE_NULL = 0;

        public static final int FONT_UNDERLINE_FILAMENT = 129;

        public static final int FONT_UNDERLINE_BOLD = 130;
    }

    private static final String IMPORTANT_MESSAGE_EN = "Qk1OBQAAAAAAAD4AAAAoAAAAgAEAABsAAAABAAEAAAAAAAAAAAAAAAAAAAAAAAIAAAACAAAAAAAA////////gD/////////////////////////////////////////////////////////////+P4/////////////////////////////////////////////////////////////8/+f////////////////////////////////////////////////////////////z//n////////////////////////////////////////////////////////////n//z////////////////////////////////////////////////////////////v//7////////////////////////////////////////////////////////////f//9//+////////3//+B////ef/9////+/3/fv////fv/f9//v/v7/////f/P//+fDh8/7+/8AD////gH8A/4AAffP/9/////YAPf38AAPf3/cQMDA/n7/AAf/f/mAHy/Dh+/9//9/7////P3/9//3v+f/+AB////v3/YAP+//YAODdvve/z7///eAAHz/3w/Dh+f8gB8AD///8XP4AAcAA+gAe/9////8AcD/v+/8D/s/dvO9//7///f9X/b/3x/Dh/f//39/7///54//9/93u8//+AB/////3/bvv+f/bvt+gHcAP/7/f/f5Z/e73x/Dh/f/338AD////3f+AB93u8wA+/9///8f3/bvv+H/bvuG9ve7uP7/f/fjc/e33x/Dh/f/z3///////HD+9993u6//+AB////YAPff/+x/ff/cduG7vv7/f/eP/HYB3x/nz/fx8v///wAA494e998AA6//+/9////f//YAP+8/YAHfQO2APv7/AAfwA/b93x/nz/f9+PwAA////9/+AB/7/+wA+/9////cAfG+/++/Xe/fd827vvx/f//3+/b93x/nz/f9+P/9////4AA+994AAe//+AB////d/ce9/+/8O88FAM27vv1/f//3+/YB3x/nz/f98z+9/////9/+AB/n3+wA///////cAfc5/+//c9/cd+27vvl/f//wA/e33w///+f9x5+8D////dn/9//Pv+3++29////d/feb/+//eJ/egO2APvu/f/v3+/e33+///+/9n9+9////+dz8AB/Df+3++3e////cAffn/+//fj/e9+27vpOff/v3+/c23+fnz8/5//9N////895/9//4f+3+936c///V/ffZ/+//fc/Ud+G7vjfff/vwA/Zw3zfnz9/zH85w////598/9//hj+wA53zc///N/fccf+//cefNj/97vmfPv/P///T/nzv//7/3wAz8A////h/4AAYP4+3+/wH+///98cR/f+/8Z/P74P96P8/nwA+AAHf+P/n//z/////////////////////////9//////////////////////////////////z//n////////////////////////////////////////////////////////////8/+f////////////////////////////////////////////////////////////+P4//////////////////////////////////////////////////////////////gD////////////////////////////////////////////////////////////8=";

    /**
     * Builds one content item. ICON ignores the text and stores only iconid; every other type
     * needs real text and returns null for null, empty or a lone newline. For example, (null,
     * ICON, 42) gives an item with iconID 42, while (null, TEXT, 0) gives null.
     */
    private SubContent getSubContent(String text, int type, int iconid) {
        SubContent subContent = new SubContent();

        if (type == CommandData.ContentType.ICON) {
            subContent.iconID = iconid;
        } else {

            // compareTo(...) == 0 is an exact match, so a text of two newlines still passes.
            if (text == null || text.compareTo("\n") == 0 || text.length() == 0) {
                return null;
            }

            subContent.setBasetext(text, type);
        }
        subContent.setPrintType(type);

        return subContent;
    }

    /**
     * Removes insertHead's items from the front. With names and a time (not TO_MINE, timer on)
     * they were icon 41, From/To text, icon 42, date, icon 42, so 3 + 2 come off. For TO_MINE with
     * a timer they were icon 41, date, icon 42, so 3 come off. An important marker, icon 59, sits
     * before all of these.
     */
    public void clearScripHead() {


        // get(0) needs at least one item. The marker is removed only if the first item carries
        // icon 59, but priority drops to NORMAL either way, so a repeat call will not look for it
        // again.
        if (priority == Priority.IMPORTANT) {
            SubContent subContent = content.textList.get(0);
            if (subContent.getIconID() == 59) {
                content.removeFirstItem();
            }
            priority = Priority.NORMAL;
        }

        // This branch matches insertHead only when insertHead was given a non-null from, as
        // resetScripHead does when toUserId differs from userId.
        if (getMsgType() != MsgType.TO_MINE) {
            content.removeFirstItem();
            content.removeFirstItem();
            content.removeFirstItem();

            if (hasTimer()) {
                content.removeFirstItem();
                content.removeFirstItem();
            }

        } else {
            if (hasTimer()) {
                // to mine
                content.removeFirstItem();
                content.removeFirstItem();
                content.removeFirstItem();

            }
        }

    }

    /**
     * Requires that insertTail(true) ran: hasTail starts at 1, and two items are taken off the end
     * whenever it is set.
     */
    public void clearTail() {

        if (hasTail()) {
            content.removeLastItem();
            content.removeLastItem();
        }
    }

    /**
     * Names are filled in only when sending to someone else. from is the current user's display
     * name, and to is the friend name looked up by toUserId, with 0 as strToInt's fallback.
     * Sending to oneself passes null names, so only the date, the icons and the important marker
     * can be added.
     */
    public void resetScripHead(Context context, boolean hasTime) {
        if (!toUserId.equals(userId)) {
            insertHead(GlobalInfo.getInstance().getCurrentUser().getUserNameFroShow(), FriendsManage.getInstance().
                    getFriendNameById(context, ConvertTools.strToInt(toUserId, 0)), context, hasTime);
        } else {
            insertHead(null, null, context, hasTime);
        }
    }

    /**
     * Every step uses addSubContentToFirst, so items inserted later end up earlier. With names, a
     * time and IMPORTANT priority, the final front order is icon 59, icon 41, From/To text, icon
     * 42, date text, icon 42, then the original body. hasHead becomes 1 and hasTimer follows
     * hasTime.
     */
    public void insertHead(String from, String to, Context context, boolean hasTime) {

        LogUtils.Printjay("from--" + from + "to--" + to + "hasTime--" + hasTime);

        this.setHasHead(1);

        if (hasTime) {

            this.setHasTimer(1);

            SubContent subContent = getSubContent(null, ContentType.ICON, 42);
            this.content.addSubContentToFirst(subContent);

            subContent = getSubContent(CommonAPI.getSystemDateTime(context), ContentType.TEXT, 0);
            content.addSubContentToFirst(subContent);

        } else {
            this.setHasTimer(0);
        }

        if (from != null) {

            SubContent subContent = getSubContent(null, CommandData.ContentType.ICON, 42);
            this.content.addSubContentToFirst(subContent);

            // The text always starts with "From:", so getSubContent cannot return null here, which
            // setBold relies on.
            subContent = getSubContent("From:" + from + "\n" + "To:" + to, ContentType.TEXT, 0);
            subContent.setBold(1);
            content.addSubContentToFirst(subContent);

        }

        // Icon 41 leads the head only when names or a time were added, so a TO_MINE message
        // without a time gets no such item.
        if (from != null || hasTime) {
            SubContent subContent = getSubContent(null, CommandData.ContentType.ICON, 41);
            this.content.addSubContentToFirst(subContent);
        }

        if (priority == Priority.IMPORTANT) {
            SubContent subContent = getSubContent(null, ContentType.ICON, 59);
            // Outside a Chinese locale, the item created with iconID 59 is switched to type IMAGE,
            // with its base text taken from the important_msg_image string resource.
            if (!CommonAPI.isZh(context)) {
                subContent.setPrintType(CommandData.ContentType.IMAGE);
                subContent.setBasetext(context.getString(R.string.important_msg_image), CommandData.ContentType.ICON);
            }

            this.content.addSubContentToFirst(subContent);
        }

    }

    /**
     * With needAdd, icon 42 then icon 57 are appended and hasTail becomes 1. Otherwise nothing is
     * added and hasTail is 0, so clearTail leaves the content alone.
     */
    public void insertTail(boolean needAdd) {

        if (needAdd) {
            SubContent subContent = getSubContent(null, ContentType.ICON, 42);
            this.content.addSubContent(subContent);

            subContent = getSubContent(null, ContentType.ICON, 57);
            this.content.addSubContent(subContent);

            this.setHasTail(1);
        } else {
            this.setHasTail(0);
        }

    }

}
