/*
 * Keeps the app's local SQLite data for Wi-Fi passwords, inbox messages, printed scrips and drafts
 * behind one process-wide DBManager obtained from getInstance. Feature methods build ContentValues
 * or read cursors into Message, Scrip and Draft objects, working either through a set of
 * synchronized generic helpers (insert, update, delete, select, existence and count checks) or
 * through getDatabaseHelper directly. Every database access fetches its SQLiteDatabase from
 * getDatabaseHelper at the moment of use. Most helpers catch exceptions, print them and return a
 * neutral value such as -1, 0, false or null instead of throwing, so callers must check results.
 * The friend and draft delete paths read thumbnail file paths out of the rows before those rows
 * are removed.
 */
package cn.quavero.cubinote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.ScripHistoryAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.Draft;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.data.Scrip;
import cn.quavero.cubinote.data.WifiData;
import cn.quavero.cubinote.quickprint.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DBManager {
    /**
     * The single shared instance, created on the first getInstance call and not replaced
     * afterwards, so the Context given on that first call stays in mContext for the life of the
     * process.
     */
    private static DBManager dbManager;
    private Context mContext;
    // 数据库名
    public static final String DB_NAME = "guguzt.db";
    /**
     * Database file name handed to DatabaseHelper; it is filled in by getInstance, so
     * getDatabaseHelper relies on the instance having come from there.
     */
    private String databaseName;
    /**
     * Schema version handed to DatabaseHelper.getInstance together with the name.
     */
    private int version = 20;
    /**
     * Helper returned by the latest getDatabaseHelper call, kept so the closeDatabase methods can
     * close it.
     */
    private DatabaseHelper mDatabaseHelper;
    /**
     * Row cap used by selectMessageByFields; getFriendNoticeMessagelist writes the same cap as the
     * literal 999.
     */
    public static final int MAX_MSG_COUNT = 999;
    /**
     * Row cap used by selectScripByFieldKey, and the count threshold checked by saveScrip,
     * getLastScripDateTime and selectScripTable.
     */
    public static final int MAX_SCRIP_COUNT = 30;

    protected DBManager() {
        mContext = null;
    }

    protected DBManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so two threads can't both see null and build two instances. The context
     * argument matters only on the first call; later calls return the existing instance and ignore
     * it, so whatever context was passed first stays in mContext.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (dbManager == null) {
            dbManager = new DBManager(context);
        }
        dbManager.databaseName = DB_NAME;
        return dbManager;
    }

    /**
     * Asks DatabaseHelper.getInstance for a helper on every call, passing the stored name, a null
     * third argument and version 20, and remembers the result in mDatabaseHelper. Every query and
     * write in this class reaches the database through this method.
     */
    public DatabaseHelper getDatabaseHelper() {
        mDatabaseHelper = DatabaseHelper.getInstance(mContext, databaseName, null, version);
        return mDatabaseHelper;
    }

    /**
     * Closes in dependency order: the cursor first, then the database, then the helper. Any
     * argument may be null and is then skipped; the helper closed is the one from the last
     * getDatabaseHelper call.
     */
    public void closeDatabase(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }

    }

    /**
     * Closes only the remembered helper; nothing happens if getDatabaseHelper has not been called
     * yet.
     */
    public void closeDatabase() {

        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }

    }


    /**
     * Stores one ssid/password row in the wifi table through insert, returning the new row id or
     * -1 when the insert fails or no database is available. Each call adds a row, so an ssid saved
     * twice gives two rows and getWifiPswdBySsid reads whichever comes first.
     */
    public long savaWifi(WifiData data) {

        ContentValues values = new ContentValues();
        values.put("ssid", data.getSsid());
        values.put("password", data.getPasswd());

        long flag = getInstance(mContext).insert("wifi", null, values);

        return flag;

    }

    /**
     * Returns the password column of the first wifi row whose ssid matches. The result is null
     * when the query throws (the exception is printed and the cursor stays null) or when no row
     * matches.
     */
    public String getWifiPswdBySsid(String ssid) {
        Cursor cursor = null;
        String passwd = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
            cursor = db.rawQuery("select * from wifi where ssid= ? ", new String[]{ssid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                passwd = cursor.getString(cursor.getColumnIndex("password"));
            }

        }
        return passwd;
    }

    /**
     * Saves an incoming message for userId. It returns 0 without writing when a message with the
     * same msgID is already among that user's type-3 rows; only the 999 newest of those are
     * checked, per selectMessageByFields. For types 1 and 2 it keeps one row per sender: if a
     * type-1 or type-2 row from the same sender exists, that row is overwritten and the
     * updated-row count is returned. Otherwise a new row is inserted and its row id, or -1, is
     * returned.
     */
    public long saveMessage(Message message, int userId) {
        ArrayList<Message> messages = getMessagelist(3, userId);
        for (Message msg : messages) {
            // The duplicate test compares msgID only against type-3 rows, whatever the type of the
            // incoming message.
            if (msg.getMsgID() == message.getMsgID()) {
                return 0;
            }
        }

        // 玩友邦请求、添加添加回复、两种消息只保留最新的一条
        if (message.getType() == 2 || message.getType() == 1) {
            // Friend notices come back newest first, and the first one whose sender equals the
            // incoming sender is the row replaced. Example: with an existing type-1 row from user
            // 42 with msgID 7 and a new type-2 message from 42 with msgID 9, the row found by
            // msgID 7 gets type 2, msgID 9, the new content and state 0, and 1 is returned.
            ArrayList<Message> messages2 = getFriendNoticeMessagelist(userId);
            if (messages2 != null && !messages2.isEmpty()) {
                for (Message msg : messages2) {
                    if (msg.getUserID() == message.getUserID()) {
                        ContentValues values = new ContentValues();
                        values.put("content", message.getMsgContent());
                        values.put("dateTime", message.getDateTime());
                        values.put("fromUserID", message.getUserID());
                        values.put("fromUserName", message.getUserName());
                        values.put("fromUserPIC", message.getUserPic());
                        values.put("msgID", message.getMsgID());
                        // state is reset to 0 on both the overwrite and the insert, so a replaced
                        // notice does not keep the state the old row had.
                        values.put("state", 0);
                        values.put("type", message.getType());
                        values.put("userID", userId);
                        values.put("deviceID", message.getDeviceId());
                        values.put("isAdded", message.getIsAdded());

                        // Matches on the old row's msgID, not on _id, so every message row
                        // carrying that msgID is rewritten; the int row count is returned widened
                        // to long.
                        return updateById("message", "msgID", String.valueOf(msg.getMsgID()), values);
                    }
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put("content", message.getMsgContent());
        values.put("dateTime", message.getDateTime());
        values.put("fromUserID", message.getUserID());
        values.put("fromUserName", message.getUserName());
        values.put("fromUserPIC", message.getUserPic());
        values.put("msgID", message.getMsgID());
        values.put("state", 0);
        values.put("type", message.getType());
        values.put("userID", userId);
        values.put("deviceID", message.getDeviceId());
        values.put("isAdded", message.getIsAdded());

        // New-row path: insert gives the row id, or -1 on failure.
        return getInstance(mContext).insert("message", null, values);
    }

    /**
     * Sets the state column of the message row whose _id is id. updateByField returns 1 whenever
     * the UPDATE ran without error, including when no row has that _id, and 0 if it threw.
     */
    public int updateMessageState(int id, int state) {
        CommonAPI.PrintLog("updateMessageState id=" + id + " state=" + state);
        return updateByField("message", "_id", id, "state", state);
    }

    /**
     * Same pattern as updateMessageState for the isAdded column: 1 means the statement ran, not
     * that a row changed.
     */
    public int updateMessageAddFriend(int id, int isAdded) {
        return updateByField("message", "_id", id, "isAdded", isAdded);
    }

    /**
     * Builds Message objects for one user and message type from selectMessageByFields, newest
     * dateTime first and at most MAX_MSG_COUNT rows. It returns an empty list when the query
     * failed and the cursor is null, and closes the cursor after the last row.
     */
    public ArrayList<Message> getMessagelist(int type, int userId) {
        ArrayList<Message> result = new ArrayList<Message>();
        Cursor cursor = getInstance(mContext).selectMessageByFields("message", "userID", String.valueOf(userId),
                "type", String.valueOf(type));

        if (cursor != null) {
            // moveToFirst on an empty cursor leaves it after the last row, so the while loop
            // doesn't run and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Message message = new Message();

                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String msgContent = cursor.getString(cursor.getColumnIndex("content"));
                String dateTime = cursor.getString(cursor.getColumnIndex("dateTime"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                int msgID = cursor.getInt(cursor.getColumnIndex("msgID"));
                int typeTem = cursor.getInt(cursor.getColumnIndex("type"));
                // Column mapping: fromUserID becomes the message's userID, the row's userID (the
                // owner passed in) becomes toUserID, and fromUserName and fromUserPIC fill
                // userName and userPic.
                int fromUserID = cursor.getInt(cursor.getColumnIndex("fromUserID"));
                int toUserID = cursor.getInt(cursor.getColumnIndex("userID"));
                String toUserName = cursor.getString(cursor.getColumnIndex("fromUserName"));
                String toUserPIC = cursor.getString(cursor.getColumnIndex("fromUserPIC"));
                String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
                int isAdded = cursor.getInt(cursor.getColumnIndex("isAdded"));

                message.setId(id);
                message.setMsgContent(msgContent);
                message.setDateTime(dateTime);
                message.setState(state);
                message.setMsgID(msgID);
                message.setType(typeTem);
                message.setUserID(fromUserID);
                message.setToUserID(toUserID);
                message.setUserName(toUserName);
                message.setUserPic(toUserPIC);
                message.setDeviceId(deviceID);
                message.setIsAdded(isAdded);

                result.add(message);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Uses the same row mapping as getMessagelist, but for types 1 and 2 together, newest first by
     * dateTime and capped at 999 rows. toUserID is not filled in here. A failed query gives an
     * empty list.
     */
    public ArrayList<Message> getFriendNoticeMessagelist(int userId) {
        ArrayList<Message> result = new ArrayList<Message>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
            cursor = db.rawQuery("select * from message where userID= ? and (type= 1 or type= 2) order by dateTime desc limit 999", new String[]{String.valueOf(userId)});

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Message message = new Message();

                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String msgContent = cursor.getString(cursor.getColumnIndex("content"));
                String dateTime = cursor.getString(cursor.getColumnIndex("dateTime"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                int msgID = cursor.getInt(cursor.getColumnIndex("msgID"));
                int typeTem = cursor.getInt(cursor.getColumnIndex("type"));
                int fromUserID = cursor.getInt(cursor.getColumnIndex("fromUserID"));
                String toUserName = cursor.getString(cursor.getColumnIndex("fromUserName"));
                String toUserPIC = cursor.getString(cursor.getColumnIndex("fromUserPIC"));
                String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
                int isAdded = cursor.getInt(cursor.getColumnIndex("isAdded"));

                message.setId(id);
                message.setMsgContent(msgContent);
                message.setDateTime(dateTime);
                message.setState(state);
                message.setMsgID(msgID);
                message.setType(typeTem);
                message.setUserID(fromUserID);
                message.setUserName(toUserName);
                message.setUserPic(toUserPIC);
                message.setDeviceId(deviceID);
                message.setIsAdded(isAdded);

                result.add(message);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Deletes one message row by _id after three checks: the table exists, it holds rows, and a
     * row with that _id is present. The log line is written whether or not anything is deleted,
     * and deleteByField's count is discarded.
     */
    public void deleteFriendNotice(int id) {
        LogUtils.Printjay("message--" + id);
        if (tableIsExist("message") && !tableDataIsNull("message")
                && dataIsExistByField("message", "_id", String.valueOf(id))) {
            deleteByField("message", "_id", String.valueOf(id));
        }
    }

    /**
     * Same effect as deleteFriendNotice: removes the message row with this _id, whatever its type,
     * once the table, its rows and that _id are all found.
     */
    public void deleteScripSecretary(int id) {
        if (tableIsExist("message") && !tableDataIsNull("message")
                && dataIsExistByField("message", "_id", String.valueOf(id))) {
            deleteByField("message", "_id", String.valueOf(id));
        }
    }

    /**
     * Deletes every type-3 message row of userId in one statement. It returns the number deleted,
     * 0 when none match, or -1 if the delete threw. The type is written into the clause as a
     * literal and only userId is bound.
     */
    public int deletAllScripNoitce(int userId) {
        try {
            return getDatabaseHelper().getWritableDatabase().delete("message", "userID = ? and "
                    + "type = " + 3, new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Removes the user's type-1 rows and then the type-2 rows with two deletes, discarding both
     * counts. Both sit in one try, so if the first delete throws, the second is skipped.
     */
    public void deletAllFriendNoitce(int userId) {
        try {
            getDatabaseHelper().getWritableDatabase().delete("message",
                    "userID = ? and " + "type = " + 1, new String[]{String.valueOf(userId)});
            getDatabaseHelper().getWritableDatabase().delete("message",
                    "userID = ? and " + "type = " + 2, new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Records one scrip for data's user and returns the new row id, or -1 when thumbnailName or
     * data is null or the insert fails. Before inserting, when that user already has more than
     * MAX_SCRIP_COUNT rows, it asks getLastScripDateTime for a cutoff and, if one comes back,
     * deletes the user's rows older than it. The row stores data both in columns and as
     * data.toJson(), which is what the read methods turn back into CommandData.
     */
    public long saveScrip(int thumbnailHeight, String thumbnailName,
                          String content, CommandData data, int printStatus, int scripType, int printType, String textContent) {
        if (thumbnailName == null || data == null) {
            return -1;
        }
        // getCountOfTable puts the id into the SQL unquoted; for example, userId 42 gives SELECT
        // COUNT(*) FROM scrip where userId= 42. An error yields 0, which skips the trim.
        long count = getCountOfTable("scrip", "userId", String.valueOf(data.getUserId()));
        CommonAPI.PrintLog("saveScrip count=" + count);
        if (count > DBManager.MAX_SCRIP_COUNT) {
            String dateTime = getLastScripDateTime(String.valueOf(data.getUserId()));
            if (dateTime != null) {
                CommonAPI.PrintLog("dateTime =" + dateTime);
                deleteScrip(String.valueOf(data.getUserId()), dateTime);
            }
        }
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("guid", data.getSmartGuid());
        values.put("scripFrom", data.userId);
        values.put("json", data.toJson());
        values.put("thumbnailName", thumbnailName);
        values.put("thumbnailHeight", thumbnailHeight);
        values.put("scripTo", data.toUserId);
        values.put("userId", data.userId);
        values.put("printStatus", printStatus);
        // The timestamp comes from CommonAPI.getSystemDateTime, not from data. The readers parse
        // it back with R.string.date_format, so the two must use the same format or parsing fails
        // there.
        values.put("dateTime", CommonAPI.getSystemDateTime(mContext));
        values.put("scrip_type", scripType);
        values.put("print_type", printType);
        values.put("scrip_text_content", textContent);

        //模板打印的直接设为 已出单状态
        if (data.isFromTtemplate) {
            // Without the isFromTtemplate flag the state column is not written here, so it holds
            // whatever the table gives it by default.
            values.put("state", 2);
        }

        return getInstance(mContext).insert("scrip", null, values);
    }

    /**
     * Writes printId onto the scrip whose id column equals scripId, or does nothing when the table
     * or the row is missing; the update count is not returned.
     */
    public void setPrintId(int scripId, int printId) {
        if (tableIsExist("scrip") && dataIsExistByField("scrip", "id", String.valueOf(scripId))) {
            ContentValues values = new ContentValues();
            values.put("printId", printId);
            updateById("scrip", "id", String.valueOf(scripId), values);
        }
    }

    /**
     * Same guard-then-update pattern as setPrintId, for the print_type column.
     */
    public void setPrintType(int scripId, int printType) {
        if (tableIsExist("scrip") && dataIsExistByField("scrip", "id", String.valueOf(scripId))) {
            ContentValues values = new ContentValues();
            values.put("print_type", printType);
            updateById("scrip", "id", String.valueOf(scripId), values);
        }
    }


    /**
     * Returns the id of the last row of an unordered select over the whole scrip table. The result
     * depends on the order SQLite returns rows in, not on dateTime. It is 0 when the table is
     * missing or empty.
     */
    public int getLastScripId() {
        int scripId = 0;
        if (tableIsExist("scrip") && !tableDataIsNull("scrip")) {
            Cursor cursor = selectByTableName("scrip");
            if (cursor != null && cursor.moveToLast()) {
                scripId = cursor.getInt(cursor.getColumnIndex("id"));
            }

            if (cursor != null) {
                cursor.close();
            }

        }
        return scripId;
    }

    /**
     * Same guard-then-update pattern as setPrintId, for the printStatus column.
     */
    public void setPrintStatus(int scripId, int status) {

        if (tableIsExist("scrip") && dataIsExistByField("scrip", "id", String.valueOf(scripId))) {
            ContentValues values = new ContentValues();
            values.put("printStatus", status);
            updateById("scrip", "id", String.valueOf(scripId), values);
        }

    }

    /**
     * Fetches the newest scrip by dateTime from userID to toUserId and restores its CommandData
     * from the json column, its state and its date. It returns null when no such row exists or the
     * query threw. A date that fails to parse with R.string.date_format is printed and left unset,
     * and the Scrip is still returned.
     */
    public Scrip getLastScripForFriend(int userID, int toUserId) {
        Scrip scrip = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
            if (db != null) {
                cursor = db.rawQuery("select * from scrip where userId = ? and scripTo= ? order by dateTime desc limit 1",
                        new String[]{String.valueOf(userID) , String.valueOf(toUserId)});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            scrip = new Scrip();
            String json = cursor.getString(cursor.getColumnIndex("json"));
            scrip.setData(CommandData.jsonStrToCommandData(json));

            int state = cursor.getInt(cursor.getColumnIndex("state"));
            scrip.setState(state);

            String scripDateTime = cursor.getString(cursor.getColumnIndex("dateTime"));
            try {
                Date date = new SimpleDateFormat(mContext.getString(R.string.date_format)).parse(scripDateTime);
                scrip.setDateTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return scrip;
    }

    /**
     * Reads up to MAX_SCRIP_COUNT of the user's scrips, newest first, through
     * selectScripByFieldKey, and returns an empty list when the query failed. Each row's fields
     * are read inside one try, so an exception part-way leaves the later fields unset, but the
     * Scrip is still added.
     */
    public ArrayList<Scrip> selectScripTable(int userID) {
        ArrayList<Scrip> result = new ArrayList<Scrip>();

        Cursor cursor = getInstance(mContext).selectScripByFieldKey("scrip", "userId", String.valueOf(userID));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Scrip scrip = new Scrip();
                try {

                    String json = cursor.getString(cursor.getColumnIndex("json"));
                    scrip.setData(CommandData.jsonStrToCommandData(json));

                    String thumb = cursor.getString(cursor
                            .getColumnIndex("thumbnailName"));

                    scrip.setThumbnailName(thumb);

                    int thumbHeight = cursor.getInt(cursor
                            .getColumnIndex("thumbnailHeight"));
                    scrip.setThumbnailHeight(thumbHeight);

                    int state = cursor.getInt(cursor
                            .getColumnIndex("state"));
                    scrip.setState(state);

                    int id = cursor.getInt(cursor
                            .getColumnIndex("id"));
                    scrip.setScripId(id);

                    String templateContent = cursor.getString(cursor
                            .getColumnIndex("content"));
                    scrip.setTemplateContent(templateContent);

                    int scripType = cursor.getInt(cursor
                            .getColumnIndex("scrip_type"));
                    scrip.setScripType(scripType);

                    int printType = cursor.getInt(cursor
                            .getColumnIndex("print_type"));
                    scrip.setPrintType(printType);


                    String dateTime = cursor.getString(cursor
                            .getColumnIndex("dateTime"));
                    CommonAPI.PrintLog("scripDateTime=" + dateTime);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(mContext.getString(R.string.date_format));
                    // A parse failure jumps to the catch, so printStatus, printId and textContent
                    // stay unset for this row.
                    Date date = dateFormat.parse(dateTime);
                    scrip.setDateTime(date);

                    // 打印状态
                    int printStatus = cursor.getInt(cursor
                            .getColumnIndex("printStatus"));
                    scrip.setPrintStatus(printStatus);
                    int printId = cursor.getInt(cursor
                            .getColumnIndex("printId"));
                    scrip.setPrintId(printId);
                    // 留言板部分，文本内容
                    String textContent = cursor.getString(cursor
                            .getColumnIndex("scrip_text_content"));
                    scrip.setTextContent(textContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                result.add(scrip);
                if (result.size() > MAX_SCRIP_COUNT) {
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    //取出指定用户发送的倒数第30条小票切割判断信息
    public String getLastScripDateTime(String userId) {
        // Opens the user's scrips newest first through selectScripByFieldKey. When the cursor's
        // row count is above MAX_SCRIP_COUNT it takes dateTime from position count - 1, the oldest
        // row read; otherwise it returns null. saveScrip passes the result to deleteScrip(userId,
        // dateTime) as the cutoff.
        String dateTime = null;
        Cursor myCursor = getInstance(mContext).selectScripByFieldKey("scrip", "userId",
                String.valueOf(userId));
        if (myCursor != null) {
            int count = myCursor.getCount();

            if (count > MAX_SCRIP_COUNT) {
                myCursor.moveToPosition(count - 1);
                dateTime = myCursor.getString(myCursor.getColumnIndex("dateTime"));
            }

            myCursor.close();
        }

        return dateTime;
    }

    /**
     * Deletes the user's scrips whose dateTime is less than the cutoff, using SQLite's comparison
     * of the stored values, so a row equal to the cutoff stays. It returns the number deleted, or
     * 0 on error. Unlike deleteFriendScrip, it leaves thumbnail files on disk.
     */
    public int deleteScrip(String userId, String datetime) {
        try {
            return getDatabaseHelper().getWritableDatabase().delete("scrip",
                    "userId = ? and dateTime < ? ", new String[]{userId, datetime});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Removes every scrip from userID to toUserId together with its thumbnail file. The guard only
     * checks that some scrip from userID exists. The cursor is walked first so files are deleted
     * while the rows still hold thumbnailName; deleteByTwoField then deletes the rows one id at a
     * time.
     */
    public void deleteFriendScrip(int userID, int toUserId) {
        if (tableIsExist("scrip") && !tableDataIsNull("scrip")
                && dataIsExistByField("scrip", "scripFrom", String.valueOf(userID))) {

            Cursor myCursor = selectByTowKey("scrip", "scripFrom",
                    String.valueOf(userID), "scripTo", String.valueOf(toUserId));
            if (myCursor != null) {
                // A fresh cursor starts before the first row, so moveToNext visits every row, the
                // first included.
                while (myCursor.moveToNext()) {
                    // Scrip paths are rebuilt from the file:/ prefix,
                    // ScripHistoryAdapter.PATH_THUMBNAIL and the stored name, whereas NEW_DRAFT
                    // rows keep the full THUMB_PATH.
                    String path = "file:/" + ScripHistoryAdapter.PATH_THUMBNAIL
                            + myCursor.getString(myCursor.getColumnIndex("thumbnailName"));
                    FileUtils.deleteFile(path);
                }

            }
            if (myCursor != null) {
                myCursor.close();
            }

            deleteByTwoField("scrip", "scripFrom", String.valueOf(userID), "scripTo",
                    String.valueOf(toUserId), "id");
        }
    }


    /**
     * Deletes one scrip by its id column and returns the count, or 0 on error; its thumbnail file
     * is not touched.
     */
    public int deleteScrip(int id) {
        try {
            return getDatabaseHelper().getWritableDatabase().delete("scrip",
                    "id" + " = ? ", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Inserts a draft row into NEW_DRAFT and returns the new row id. It returns 0 when draft is
     * null or the table is missing, and -1 when the insert fails. The column names, FREOM_USER_ID
     * included, must match the ones read back in getDraftBoxList and getDraftById.
     */
    public long saveNewDraft(Draft draft) {

        if (null == draft || !tableIsExist("NEW_DRAFT")) {
            return 0;
        }

        LogUtils.Printjay("save draft--" + draft.getDateTime());

        ContentValues values = new ContentValues();
        values.put("FREOM_USER_ID", draft.getFromUserId());
        values.put("TO_USER_ID", draft.getToUserId());
        values.put("CONTENT", draft.getScripContent());
        values.put("TO_USER_NAME", draft.getToUserName());
        values.put("THUMB_PATH", draft.getThumbPath());
        values.put("THUMB_HEIGHT", draft.getThumbHeight());
        values.put("DATETIME", draft.getDateTime());
        values.put("DRAFT_TYPE", draft.getDraftType());
        values.put("DRAFT_DEVICE_GUID", draft.getGuid());
        values.put("DRAFT_TEXT_CONTENT", draft.getTextContent());

        return getInstance(mContext).insert("NEW_DRAFT", null, values);
    }

    /**
     * Overwrites draft draftId and returns the update count, or 0 when draft is null, the table is
     * missing or no such row exists. The file at the row's current THUMB_PATH is deleted first,
     * and then the row is rewritten with draft's values. DRAFT_TYPE and DRAFT_DEVICE_GUID are not
     * part of the update, so they keep what saveNewDraft stored.
     */
    public int modifyNewDraft(int draftId, Draft draft) {

        if (null == draft
                || !tableIsExist("NEW_DRAFT")
                || !dataIsExistByField("NEW_DRAFT", "DRAFT_ID",
                String.valueOf(draftId))) {
            return 0;
        }
        LogUtils.Printjay("modify draft--" + draft.getDateTime());

        String path = null;
        Cursor cursor = selectByFieldKey("NEW_DRAFT", "DRAFT_ID",
                String.valueOf(draftId));
        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex("THUMB_PATH"));
        }
        if (cursor != null) {
            cursor.close();
        }

        FileUtils.deleteFile(path);

        ContentValues values = new ContentValues();
        values.put("FREOM_USER_ID", draft.getFromUserId());
        values.put("TO_USER_ID", draft.getToUserId());
        values.put("CONTENT", draft.getScripContent());
        values.put("TO_USER_NAME", draft.getToUserName());
        values.put("THUMB_PATH", draft.getThumbPath());
        values.put("THUMB_HEIGHT", draft.getThumbHeight());
        values.put("DATETIME", draft.getDateTime());
        values.put("DRAFT_TEXT_CONTENT",draft.getTextContent());
        return updateById("NEW_DRAFT", "DRAFT_ID",
                String.valueOf(draftId), values);
    }

    /**
     * Same approach as getLastScripId on NEW_DRAFT: the DRAFT_ID of the last row returned by an
     * unordered full-table select, or 0 when the table is missing or empty.
     */
    public int getLastDraftId() {
        int lastDraftId = 0;
        if (tableIsExist("NEW_DRAFT") && !tableDataIsNull("NEW_DRAFT")) {
            Cursor cursor = selectByTableName("NEW_DRAFT");
            if (cursor != null && cursor.moveToLast()) {
                lastDraftId = cursor.getInt(cursor.getColumnIndex("DRAFT_ID"));
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return lastDraftId;
    }


    /**
     * Returns the user's drafts from NEW_DRAFT, newest first by parsed DATETIME, or an empty list
     * when the table is missing or empty. selectByFieldKey caps the read at 50 rows with no ORDER
     * BY, so with more than 50 drafts only the first 50 that SQLite returns are sorted.
     */
    public List<Draft> getDraftBoxList(int userId) {
        List<Draft> draftList = new ArrayList<Draft>();
        if (tableIsExist("NEW_DRAFT") && !tableDataIsNull("NEW_DRAFT")) {
            Cursor cursor = selectByFieldKey("NEW_DRAFT", "FREOM_USER_ID", String.valueOf(userId));
            if (cursor != null) {
                cursor.moveToFirst();// 只取50条
                while (!cursor.isAfterLast()) {
                    Draft draft = new Draft();
                    String content = cursor.getString(cursor
                            .getColumnIndex("CONTENT"));
                    String dateTime = cursor.getString(cursor
                            .getColumnIndex("DATETIME"));
                    draft.setScripContent(content);
                    draft.setDateTime(dateTime);
                    // fromUserId is set from the argument rather than read from the row; the two
                    // agree because rows were selected on FREOM_USER_ID.
                    draft.setFromUserId(userId);
                    draft.setToUserId(cursor.getInt(cursor
                            .getColumnIndex("TO_USER_ID")));
                    draft.setThumbHeight(cursor.getInt(cursor
                            .getColumnIndex("THUMB_HEIGHT")));
                    draft.setToUserName(cursor.getString(cursor
                            .getColumnIndex("TO_USER_NAME")));
                    draft.setThumbPath(cursor.getString(cursor.getColumnIndex("THUMB_PATH")));

                    draft.setDraftId(cursor.getInt(cursor
                            .getColumnIndex("DRAFT_ID")));
                    draft.setGuid(cursor.getString(cursor.getColumnIndex("DRAFT_DEVICE_GUID")));
                    draft.setDraftType(cursor.getInt(cursor.getColumnIndex("DRAFT_TYPE")));
                    draft.setTextContent(cursor.getString(cursor.getColumnIndex("DRAFT_TEXT_CONTENT")));


                    draftList.add(draft);

                    cursor.moveToNext();
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        // temList is filled only from drafts whose dates parsed, so an empty map gives an empty
        // list.
        List<Draft> temList = new ArrayList<Draft>();
        SimpleDateFormat dateFormat = new SimpleDateFormat(mContext.getString(R.string.date_format));
        // The TreeMap is keyed by time in milliseconds and sorts ascending, drafts of the same
        // time in the order read; the reverse below makes the list newest first. Drafts whose
        // date won't parse are dropped.
        Map<Long, List<Draft>> map = new TreeMap<Long, List<Draft>>();
        for (int i = 0; i < draftList.size(); i++) {

            Draft draft = draftList.get(i);
            String dateTime = draft.getDateTime();

            try {
                Date date = dateFormat.parse(dateTime);
                if (!map.containsKey(date.getTime())) {
                    map.put(date.getTime(), new ArrayList<Draft>());
                }
                map.get(date.getTime()).add(draft);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: drafts read as A (10:00), B (09:00) and C (10:00) give the map {09:00:[B],
        // 10:00:[A, C]}, which flattens to B, A, C and reverses to C, A, B.
        if (!map.isEmpty()) {
            for (List<Draft> sameTime : map.values()) {
                temList.addAll(sameTime);
            }
            Collections.reverse(temList);
        }

        return temList;
    }

    /**
     * Returns a Draft filled from the NEW_DRAFT row with this DRAFT_ID. It never returns null:
     * when the table is missing, empty or lacks the id, a freshly constructed Draft comes back, so
     * callers can't test for null to detect a miss.
     */
    public Draft getDraftById(int draftId) {

        Draft draft = new Draft();

        if (tableIsExist("NEW_DRAFT") && !tableDataIsNull("NEW_DRAFT")
                && dataIsExistByField("NEW_DRAFT", "DRAFT_ID", String.valueOf(draftId))) {
            Cursor cursor = selectByFieldKey("NEW_DRAFT", "DRAFT_ID",
                    String.valueOf(draftId));
            if (cursor != null && cursor.moveToFirst()) {
                draft.setScripContent(cursor.getString(cursor
                        .getColumnIndex("CONTENT")));
                draft.setDateTime(cursor.getString(cursor
                        .getColumnIndex("DATETIME")));
                draft.setFromUserId(cursor.getInt(cursor
                        .getColumnIndex("FREOM_USER_ID")));
                draft.setToUserId(cursor.getInt(cursor
                        .getColumnIndex("TO_USER_ID")));

                draft.setThumbHeight(cursor.getInt(cursor
                        .getColumnIndex("THUMB_HEIGHT")));
                draft.setToUserName(cursor.getString(cursor
                        .getColumnIndex("TO_USER_NAME")));
                draft.setThumbPath(cursor.getString(cursor
                        .getColumnIndex("THUMB_PATH")));

                draft.setDraftId(cursor.getInt(cursor
                        .getColumnIndex("DRAFT_ID")));

                draft.setGuid(cursor.getString(cursor.getColumnIndex("DRAFT_DEVICE_GUID")));
                draft.setDraftType(cursor.getInt(cursor.getColumnIndex("DRAFT_TYPE")));
                draft.setTextContent(cursor.getString(cursor.getColumnIndex("DRAFT_TEXT_CONTENT")));
            }

            if (cursor != null) {
                cursor.close();
            }

        }
        return draft;
    }

    /**
     * Deletes one draft and its thumbnail file. It returns the rows deleted, or 0 when the table
     * is missing, empty or lacks the id. THUMB_PATH is read before the delete because the row is
     * where the path is kept. The file is removed after the delete, even when the delete threw and
     * result stays 0.
     */
    public int deleteNewDraft(int draftId) {
        if (tableIsExist("NEW_DRAFT") && !tableDataIsNull("NEW_DRAFT") && dataIsExistByField("NEW_DRAFT", "DRAFT_ID", String.valueOf(draftId))) {

            String path = null;
            Cursor cursor = selectByFieldKey("NEW_DRAFT", "DRAFT_ID",
                    String.valueOf(draftId));

            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor
                        .getColumnIndex("THUMB_PATH"));
            }

            if (cursor != null) {
                cursor.close();
            }

            int result = 0;
            try {
                result = getDatabaseHelper().getWritableDatabase().delete("NEW_DRAFT",
                        "DRAFT_ID" + " = ? ", new String[]{String.valueOf(draftId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileUtils.deleteFile(path);
            return result;
        }

        return 0;
    }

    /**
     * Removes every NEW_DRAFT row from userId to toUserID along with its thumbnail, in the same
     * order as deleteFriendScrip: files first while THUMB_PATH can still be read, then
     * deleteByTwoField by DRAFT_ID. The guard only checks for some draft from userId, and
     * THUMB_PATH is passed to deleteFile as stored.
     */
    public void deleteFriendNewDraft(int userId, int toUserID) {
        if (tableIsExist("NEW_DRAFT") && !tableDataIsNull("NEW_DRAFT")
                && dataIsExistByField("NEW_DRAFT", "FREOM_USER_ID", String.valueOf(userId))) {

            Cursor cursor = selectByTowKey("NEW_DRAFT", "FREOM_USER_ID", String.valueOf(userId),
                    "TO_USER_ID", String.valueOf(toUserID));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor
                            .getColumnIndex("THUMB_PATH"));
                    FileUtils.deleteFile(path);
                }

            }

            if (cursor != null) {
                cursor.close();
            }

            deleteByTwoField("NEW_DRAFT", "FREOM_USER_ID", String.valueOf(userId), "TO_USER_ID",
                    String.valueOf(toUserID), "DRAFT_ID");
        }
    }


    /**
     * 删除同时满足两个字段条件的数据
     *
     * @param tableName          表名
     * @param mainField          条件字段1
     * @param assistantFieldone  条件值1
     * @param mainFieldAssistant 条件字段2
     * @param assistantFieldtwo  条件值2
     * @param id                 主键（数据库表一般都要添加整型自增主键方便数据操作）
     * @return 删除的行数
     */
    public synchronized int deleteByTwoField(String tableName, String mainField,
                                             String assistantFieldone, String mainFieldAssistant,
                                             String assistantFieldtwo, String id) {
        // Finds the matching rows with selectByTowKey, deletes each by the value in its id column,
        // and sums the counts. For example, three matching rows with ids 4, 7 and 9 give three
        // single-row deletes and a result of 3. A failure on one row is printed and the loop moves
        // on to the next, logging the cursor count on each pass.
        int number = 0;
        Cursor myCursor = selectByTowKey(tableName, mainField, assistantFieldone,
                mainFieldAssistant, assistantFieldtwo);
        while (myCursor.moveToNext()) {
            String idd;
            Log.e("DBManager", "DbManager deleteByTwoField myCursor.getCount: " + myCursor.getCount());
            try {
                String tableId = myCursor.getString(myCursor.getColumnIndex(id));
                idd = tableId;
                number += getDatabaseHelper().getWritableDatabase().delete(tableName, "" + id + " =? ",
                        new String[]{idd});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (myCursor != null) {
            myCursor.close();
            myCursor = null;
        }
        return number;
    }

    public synchronized Cursor selectByTowKey(String tableName, String mainField,
                                              String assistantFieldone, String mainFieldAssistant, String assistantFieldtwo) {
        Cursor myCursor;
        // Only the two values are bound as parameters; the table and column names go into the SQL
        // text, so they must be valid identifiers. The method returns an open cursor that the
        // caller must close, or null when the query throws.
        String sql = "select * from " + tableName + " where " + mainField + " = ? and "
                + mainFieldAssistant + " =? ";
        try {
            SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
            myCursor = mDb.rawQuery(sql,
                    new String[]{assistantFieldone, assistantFieldtwo});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (myCursor == null) {
            return null;
        } else {

            return myCursor;
        }
    }


    /**
     * 判断表中是否存在某行
     */
    public synchronized Boolean dataIsExistByField(String tableName,
                                                   String mainField, String key) {
        // Counts the matching rows with COUNT(*) and lets isExistsBySQL turn count > 0 into true.
        // isExistsBySQL catches its own errors and returns false, so a missing table gives false
        // here.
        StringBuilder sql = new StringBuilder().append("SELECT COUNT(*) ")
                .append("FROM ").append(tableName).append(" WHERE ")
                .append(mainField).append(" =?");
        try {
            return isExistsBySQL(sql.toString(), new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 执行指定SQL语句
     *
     * @param sql    sql语句
     * @param values db.execSQL(sql, new Object[] {id});
     */
    public synchronized void execSQL(String sql, Object[] values) {
        // Errors are printed and swallowed, so a caller can't tell whether the statement ran.
        try {
            getDatabaseHelper().getWritableDatabase().execSQL(sql, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向指定表中插入数据
     *
     * @param tableName 表名
     * @param values    ContentValues values = new ContentValues(); values.put("name",
     *                  name);
     * @return 如果值-1代表失败
     */
    public synchronized long insert(String tableName, String nullColumnHack, ContentValues values) {

        // Returns -1 both when no helper or database is available and when the insert throws;
        // SQLiteDatabase.insert itself also reports a failed insert as -1.
        try {
            DatabaseHelper dbHelper = getDatabaseHelper();
            SQLiteDatabase db = dbHelper != null ? dbHelper.getWritableDatabase() : null;
            return db != null ? db.insert(tableName, nullColumnHack, values) : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 按指定字段的值删除数据，值为空时不执行
     *
     * @param tableName 表名
     * @param fieldName 字段名
     * @param Id        执行删除sql的参数
     *                  <p/>
     *                  若数据库中不存在所要删除的Id 无任何影响
     */
    public synchronized void deleteByPrimaryKey(String tableName,
                                                String fieldName, Object Id) {
        // Id.toString() runs inside the try, so a null Id throws a NullPointerException that is
        // caught and printed, and nothing is deleted. An Id whose text is empty skips the
        // statement.
        try {
            if (Id.toString().length() > 0) {
                getDatabaseHelper().getWritableDatabase().execSQL(
                        "delete from " + tableName + " where " + fieldName + " =? ",
                        new Object[]{Id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据指定字段条件删除数据表
     *
     * @param tableName 表名
     * @param field     字段
     * @param condition 条件
     * @return 返回0为失败
     */
    public synchronized int deleteByField(String tableName, String field,
                                          String condition) {
        // Returns the number of rows deleted; 0 covers both no match and a caught failure, and
        // callers can't tell these apart.
        try {
            return getDatabaseHelper().getWritableDatabase().delete(tableName,
                    field + " =? ", new String[]{condition});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 根据指定字段条件删除数据表中的数据
     */
    public synchronized int deleteByCondition(String tableName,
                                              String whereClause, String[] whereArgs) {
        // whereClause is passed straight through, so a null clause deletes every row of the table,
        // as SQLiteDatabase.delete does.
        try {
            return getDatabaseHelper().getWritableDatabase().delete(tableName,
                    whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 根据表名删除数据表中的所有数据
     */
    public synchronized boolean deleteByTableName(String tableName) {
        try {
            // true only when at least one row was deleted; an already empty table also gives
            // false.
            return (getDatabaseHelper().getWritableDatabase().delete(tableName, null,
                    null) > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据指定字段更新指定数据
     *
     * @param tableName 表名
     * @param field     条件字段
     * @param value     条件值
     * @param aimField  目标字段
     * @param aimValue  目标值
     * @return 返回0代表失败 返回1代表成功
     */
    public synchronized int updateByField(String tableName, String field,
                                          Object value, String aimField, Object aimValue) {
        try {
            // Bind order follows the placeholders: aimValue for SET, then value for WHERE. It
            // returns 1 whenever execSQL completes, even if no row matched, because execSQL
            // reports no row count. On failure it returns 0 without printing the error.
            getDatabaseHelper().getWritableDatabase().execSQL(
                    "update " + tableName + " set " + aimField + "=?  where " + field
                            + "=? ", new Object[]{aimValue, value});
            return 1;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 根据指定字段条件和指定字段条件值更新指定数据
     *
     * @param tableName      表名
     * @param field          字段1
     * @param value          条件值1
     * @param assistantField 字段2
     * @param assistantValue 条件值2
     * @param aimField       目标字段
     * @param aimValue       目标值
     * @return 返回0代表失败 返回1代表成功
     */
    public synchronized int updateByField(String tableName, String field,
                                          Object value, String assistantField, Object assistantValue,
                                          String aimField, Object aimValue) {
        try {
            // aimValue fills SET, then value and assistantValue fill the two WHERE terms. As with
            // the five-argument form, 1 means the statement ran, not that a row changed.
            getDatabaseHelper().getWritableDatabase().execSQL(
                    "update " + tableName + " set " + aimField + "=?  where " + field
                            + "=? and " + assistantField + "=?", new Object[]{aimValue,
                            value, assistantValue});
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 根据指定字段更新指定数据
     *
     * @param tableName 表名
     * @param field     字段
     * @param value     字段数值
     * @param values    ContentValues values = new ContentValues(); values.put("name",
     *                  name); values.put("type", type);//
     * @return 更新的行数，0为失败
     */
    public synchronized int updateById(String tableName, String field,
                                       String value, ContentValues values) {
        try {
            // Unlike updateByField, this returns the real number of changed rows from
            // SQLiteDatabase.update, so 0 also covers a row that doesn't exist.
            return getDatabaseHelper().getWritableDatabase().update(tableName, values,
                    field + " =? ", new String[]{value});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 更新表数据
     *
     * @param tableName   表名
     * @param values      ContentValues values = new ContentValues(); values.put("id",
     *                    "name"); values.put("count", "2016");//
     * @param whereClause 条件语句
     * @param whereArgs   条件参数
     * @return 更新的行数，0为失败
     */
    public synchronized int update(String tableName, ContentValues values,
                                   String whereClause, String[] whereArgs) {
        try {
            // Zero matching rows and a caught failure both return 0.
            return getDatabaseHelper().getWritableDatabase().update(tableName, values,
                    whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 执行指定SQL语句判断是否存在
     *
     * @param sql           查询表的语句 (select count(*) from table_history where mbird=?;)
     * @param selectionArgs 条件参数
     * @return 计数大于0时为true
     */
    protected synchronized Boolean isExistsBySQL(String sql,
                                                 String[] selectionArgs) {
        try {
            // Reads the first column of the first row as an int, such as a COUNT(*) result; no row
            // or any exception gives false.
            Cursor mCursor = getDatabaseHelper().getReadableDatabase().rawQuery(
                    sql, selectionArgs);
            if (mCursor.moveToFirst()) {
                int i = mCursor.getInt(0);
                return i > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 按声明的某个字段查询，最多50条
     *
     * @param tableName 表名
     * @param field     字段
     * @param key       条件
     */
    public synchronized Cursor selectByFieldKey(String tableName, String field,
                                                String key) {
        Cursor myCursor = null;
        try {
            SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
            // There is no ORDER BY, so when more than 50 rows match, which 50 come back is up to
            // SQLite. The cursor is left open for the caller to close, and the result is null on
            // error.
            myCursor = mDb.rawQuery("select * from " + tableName + " where "
                    + field + "= ? " + " limit 50", new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myCursor;
    }

    public synchronized Cursor selectMessageByFields(String tableName, String field,
                                                     String key, String field2, String key2) {
        Cursor myCursor = null;
        try {
            SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
            // Newest first by dateTime, at most MAX_MSG_COUNT rows; getMessagelist closes the
            // returned cursor.
            myCursor = mDb.rawQuery("select * from " + tableName + " where "
                    + field + "= ? and " + field2 + "= ? order by dateTime desc " + " limit " + MAX_MSG_COUNT, new String[]{key, key2});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myCursor;
    }

    public synchronized Cursor selectScripByFieldKey(String tableName, String field,
                                                     String key) {
        Cursor myCursor = null;
        try {
            SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
            // Newest first by dateTime, at most MAX_SCRIP_COUNT rows; shared by selectScripTable
            // and getLastScripDateTime.
            myCursor = mDb.rawQuery("select * from " + tableName + " where "
                    + field + "= ? order by dateTime desc limit " + MAX_SCRIP_COUNT, new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myCursor;
    }


    /**
     * 按声明的某个字段进行模糊查询
     *
     * @param tableName   表名
     * @param likeField   模糊查询的字段名称
     * @param keyWord     模糊查询的关键字
     * @param field       条件字段
     * @param fieldAliase 条件值
     */
    public synchronized Cursor selectByLikeKey(String tableName,
                                               String likeField, String keyWord, String field,
                                               String fieldAliase) {
        Cursor myCursor = null;
        try {
            SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
            // keyWord is wrapped in %, so "ab" matches "xaby", and any % or _ inside keyWord also
            // act as LIKE wildcards. Both the field value and the pattern are bound, and at most
            // 100 rows are returned.
            myCursor = mDb.rawQuery("select * from " + tableName + " where "
                    + field + " = ? and " + likeField + " like ?" + " limit 100",
                    new String[]{fieldAliase, "%" + keyWord + "%"});
        } catch (Exception e) {
            e.printStackTrace();

        }

        return myCursor;
    }

    /**
     * 按声明的某两个字段的值查询表
     *
     * @param tableName 表名
     * @param field     字段1
     * @param key       条件1
     * @param field2    字段2
     * @param key2      条件2
     */
    public synchronized Cursor selectByField(String tableName, String field,
                                             String key, String field2, String key2) {
        Cursor myCursor = null;
        try {
            SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
            // No row limit and no order, unlike selectByFieldKey.
            myCursor = mDb.rawQuery("select * from " + tableName + " where "
                    + field + "= ? and " + field2 + "= ?", new String[]{key,
                    key2});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myCursor;
    }

    /**
     * 按声明的某个字段的值查询表
     *
     * @param tableName 表名
     * @param field     字段1
     * @param mainKey   条件
     */
    public synchronized Cursor selectByField(String tableName, String field,
                                             String mainKey) {
        Cursor myCursor = null;
        try {
            SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
            // Single-field form with no limit; getDraftListById uses it on note_draft.
            myCursor = mDb.rawQuery("select * from " + tableName + " where "
                    + field + "= ? ", new String[]{mainKey});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myCursor;
    }

    public synchronized Cursor selectByTableName(String tableName) {
        // Not wrapped in a try, unlike the other select helpers, so a missing table or a failure
        // to open the database throws to the caller. getLastScripId and getLastDraftId call it
        // only after tableIsExist.
        SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
        return mDb.rawQuery("select * from " + tableName, null);
    }

    /**
     * 重新创建数据库表
     *
     * @param sql sql语句
     */
    public void reCreateTable(String sql) {
        try {
            // Only SQLiteException is caught; the statement is whatever the caller passes.
            SQLiteDatabase mDb = getDatabaseHelper().getWritableDatabase();
            mDb.execSQL(sql);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断某张表是否存在
     *
     * @param tabName 表名
     */
    public synchronized boolean tableIsExist(String tabName) {
        if (tabName == null) {
            return false;
        }
        try {
            // Looks up a table entry in sqlite_master. The name is quoted into the SQL rather than
            // bound, so a name containing a single quote makes the SQL invalid; that lands in the
            // SQLiteException catch and gives false.
            String sql = "select count(*)  from  sqlite_master where type ='table' and name ='"
                    + tabName + "'";
            SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return (count > 0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断某张表是否为空或为null
     */
    public synchronized boolean tableDataIsNull(String tabName) {
        if (tabName == null) {
            return true;
        }
        try {
            // Selects every row just to read getCount, so the cost grows with table size. It
            // returns true for a null name, an empty table or any failure such as a missing table,
            // and false only when at least one row is present.
            String sql = "select *  from " + tabName;
            SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
            Cursor cursor = mDb.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }

    /**
     * 删除指定表
     *
     * @param tableName 表名
     */
    public synchronized void dropTable(String tableName) {
        try {
            // IF EXISTS makes dropping a missing table do nothing instead of raising an error.
            getDatabaseHelper().getWritableDatabase().execSQL(
                    "DROP TABLE  IF EXISTS " + tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int lastInsertRowid(String tableName) {
        int rowid = 0;
        SQLiteDatabase mDb = getDatabaseHelper().getReadableDatabase();
        // last_insert_rowid() belongs to the connection, not to tableName. Selecting it from a
        // table yields one copy per row; for example, a 3-row table returns the same id three
        // times, and the first is taken. An empty table yields no row, so 0 is returned.
        Cursor cursor = mDb.rawQuery("select last_insert_rowid() from "
                + tableName, null);

        if (cursor != null && cursor.moveToFirst()) {
            rowid = cursor.getInt(0);
        }


        return rowid;
    }

    /**
     * 获取某个表中指定字段等于指定值的数据条数
     *
     * @param table 表名
     * @param key   字段
     * @param value 值
     * @return 条数，出错时为0
     */
    public long getCountOfTable(final String table, String key, String value) {
        // value goes into the SQL unquoted, so it has to read as an SQL literal such as 42. On any
        // failure the message is logged and 0 is returned. simpleQueryForLong reads the single
        // COUNT(*) value.
        String executeSql = "SELECT COUNT(*) FROM " + table + " where " + key + "= " + value;
        long totalCount = 0L;
        try {

            SQLiteStatement myLinteStatement = getDatabaseHelper().getReadableDatabase().compileStatement(
                    executeSql);

            if (myLinteStatement != null) {
                totalCount = myLinteStatement.simpleQueryForLong();
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonAPI.PrintLog(e.getMessage());
        }
        return totalCount;
    }


    /**
     * Deletes a note_draft row by id and returns the count, or 0 when the delete threw.
     */
    public long deleteNoteDraft(long keyID) {
        long result;

        try {
            result = getDatabaseHelper().getWritableDatabase().delete("note_draft",
                    "id" + " = ? ", new String[]{String.valueOf(keyID)});
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Inserts only four columns into note_draft, with no thumbnail or type, and returns the row id
     * or -1.
     */
    public long saveNoteDraft(Draft draft) {
        ContentValues values = new ContentValues();

        values.put("fromUserId", draft.getFromUserId());
        values.put("toUserId", draft.getToUserId());
        values.put("content", draft.getScripContent());
        values.put("dateTime", draft.getDateTime());

        return getInstance(mContext).insert("note_draft", null, values);
    }

    /**
     * Rows are matched on fromUserId alone; toUserId is copied onto each Draft instead of being
     * used as a filter, so drafts to any recipient come back. No row limit applies, and a failed
     * query gives an empty list.
     */
    public List<Draft> getDraftListById(int userId, int toUserId) {
        List<Draft> draftList = new ArrayList<Draft>();
        Cursor cursor = selectByField("note_draft", "fromUserId", String.valueOf(userId));
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Draft draft = new Draft();

                long keyID = cursor.getLong(cursor.getColumnIndex("id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String dateTime = cursor.getString(cursor.getColumnIndex("dateTime"));
                draft.setKeyId(keyID);
                draft.setScripContent(content);
                draft.setDateTime(dateTime);
                draft.setFromUserId(userId);
                draft.setToUserId(toUserId);

                draftList.add(draft);

                cursor.moveToNext();
            }
        }

        return draftList;
    }

}
