/*
 * Defines the local SQLite schema as CREATE statements and column-name constants, and manages the
 * database through one shared helper. getInstance builds the helper on first use. SQLiteOpenHelper
 * then calls onCreate for a fresh file, onUpgrade when the stored version is lower than the
 * requested one, and onOpen on every open. Callers read and write rows through the table and KEY_
 * constants, so a renamed column must change in both its CREATE string and its constant.
 * getDatabasePath separately resolves a file location under the external cache directory.
 */
package cn.quavero.cubinote.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.quickprint.util.LogUtils;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
  /**
   * Context passed at construction, reachable only through the getter and setter below.
   */
  private   Context mContext;



    /**
     * Process-wide instance, read and written only inside the synchronized getInstance.
     */
    private static DatabaseHelper mInstance = null;
    /**
     * 数据库辅助类构造函数
     * @param context 上下文
     * @param name 数据库名称
     * @param factory SQLiteCursor
     * @param version 数据库版本号
     */
    public synchronized static DatabaseHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        //getting Database
        if (mInstance == null){
            // Only the first call's context, name, factory and version are used; later calls
            // return this same object whatever they pass. Synchronization keeps two threads from
            // each creating a helper.
            mInstance = new DatabaseHelper(context, name, factory, version);
        }
        return mInstance;
    }
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.setmContext(context);
    }




    /**
     * userId is the primary key, so inserting a second row with the same userId fails unless the
     * insert uses a conflict strategy such as replace.
     */
    public static final String DB_CREATE_HistoryUser = "CREATE TABLE historyUserTable (userId TEXT," +
            "username TEXT,password TEXT ,iconBitmap TEXT, PRIMARY KEY(userId))";
    public static final String DB_TABLE_HistoryUser = "historyUserTable";

    public static final String KEY_HistoryUser_ID = "userId";
    public static final String KEY_HistoryUser_Username = "username";
    public static final String KEY_HistoryUser_Password = "password";
    public static final String KEY_HistoryUser_Icon = "iconBitmap";

    public static final String DB_CREATE_WIFI = "CREATE TABLE wifi (id" +
            "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,ssid TEXT" +
            " ,password TEXT ";
    public static final String DB_TABLE_WIFI = "wifi";

    public static final String KEY_WIFI_ID = "id";
    public static final String KEY_WIFI_SSID = "ssid";
    public static final String KEY_WIFI_PASSWORD = "password";

    /**
     * AUTOINCREMENT stops SQLite from reusing the id of a deleted scrip row. dateTime is stored as
     * TEXT, so ORDER BY on it sorts as strings.
     */
    public static final String DB_CREATE_SCRIP = "CREATE TABLE scrip (id " +
            "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,scripFrom TEXT" +
            ",scripTo TEXT " +
            ",userId TEXT," +
            "guid TEXT " +
            ",json TEXT," +
            "content TEXT " +
            ",scrip_text_content TEXT " +
            ",thumbnailName TEXT," +
            "thumbnailHeight INTEGER," +
            "print_type INTEGER," +
            "state  INTEGER," +
            "printStatus  INTEGER," +
            "printId  INTEGER," +
            "scrip_type  INTEGER,"+
            "dateTime TEXT)";
    public static final String DB_TABLE_SCRIP = "scrip";
    public static final String KEY_SCRIP_ID = "id";
    public static final String KEY_SCRIP_FROM = "scripFrom";
    public static final String KEY_SCRIP_TO = "scripTo";
    public static final String KEY_SCRIP_USER_ID = "userId";
    public static final String KEY_SCRIP_DEVICE_GUID = "guid";
    public static final String KEY_SCRIP_JSON = "json";
    public static final String KEY_SCRIP_BrifContent = "content";
    public static final String KEY_SCRIP_THUMBNAIL_NAME = "thumbnailName";
    public static final String KEY_SCRIP_THUMBNAIL_HEIGHT = "thumbnailHeight";

    public static final String KEY_SCRIP_STATE = "state";
    public static final String KEY_SCRIP_PRINT_STAUS = "printStatus";
    public static final String KEY_PRINT_ID = "printId";
    public static final String KEY_SCRIP_TYPE = "scrip_type";
    public static final String KEY_PRINT_TYPE = "print_type";
    public static final String KEY_SCRIP_DATETIME = "dateTime";
    public static final String KEY_SCRIP_TEXT = "scrip_text_content";

    /**
     * Draft user ids are INTEGER here, while scrip stores userId as TEXT. FREOM_USER_ID is the
     * column's real name and must be spelled that way in queries.
     */
    public static final String DB_CREATE_NEW_DRAFT = "CREATE TABLE NEW_DRAFT (DRAFT_ID " +
            "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,FREOM_USER_ID INTEGER,TO_USER_ID INTEGER," +
            "CONTENT TEXT " +
            ",TO_USER_NAME TEXT," +
            "THUMB_PATH TEXT," +
            "THUMB_HEIGHT INTEGER," +
            "DRAFT_TYPE INTEGER," +
            "DRAFT_DEVICE_GUID TEXT " +
            ",DRAFT_TEXT_CONTENT TEXT " +
            ",DATETIME TEXT)";
    public static final String DB_TABLE_NEW_DRAFT = "NEW_DRAFT";
    public static final String KEY_NEW_DRAFT_ID = "DRAFT_ID";
    public static final String KEY_NEW_DRAFT_FROM = "FREOM_USER_ID";
    public static final String KEY_NEW_DRAFT_TO = "TO_USER_ID";
    public static final String KEY_NEW_DRAFT_TO_USER_NAME = "TO_USER_NAME";
    public static final String KEY_NEW_DRAFT_CONTENT = "CONTENT";
    public static final String KEY_NEW_DRAFT_TYPE = "DRAFT_TYPE";
    public static final String KEY_NEW_DRAFT_THUMB_PATH = "THUMB_PATH";
    public static final String KEY_NEW_DRAFT_THUMB_HEIGHT = "THUMB_HEIGHT";
    public static final String KEY_NEW_DRAFT_DEVICE_GUID = "DRAFT_DEVICE_GUID";
    public static final String KEY_NEW_DRAFT_TEXT = "DRAFT_TEXT_CONTENT";
    public static final String KEY_NEW_DRAFT_DATETIME = "DATETIME";


    /**
     * guid is a TEXT primary key with no autoincrement, so each device row is identified by its
     * guid and inserting a duplicate guid conflicts.
     */
    public static final String DB_CREATE_DEVICE = "CREATE TABLE device (guid " +
            "TEXT NOT NULL PRIMARY KEY," +
            "type INTEGER" +
            ",ip TEXT," +
            "routerMac TEXT" +
            ",version INTEGER," +
            "state INTEGER," +
            "name TEXT" +
            "," +
            "userID TEXT)" ;
    public static final String DB_TABLE_DEVICE = "device";
    public static final String KEY_DEVICE_GUID = "guid";
    public static final String KEY_DEVICE_ID = "_id";
    public static final String KEY_DEVICE_TYPE = "type";
    public static final String KEY_DEVICE_IP = "ip";
    public static final String KEY_DEVICE_ROUTER_MAC = "routerMac" ;
    public static final String KEY_DEVICE_SW_VERSION = "version" ;
    public static final String KEY_DEVICE_STATE = "state" ;
    public static final String KEY_DEVICE_NAME = "name" ;
    public static final String KEY_DEVICE_USER_ID = "userID" ;

    /**
     * Friend rows are keyed by an autoincrement _id rather than friendUserID, so the same
     * friendUserID can appear in several rows, for example once per owning userID.
     */
    public static final String DB_CREATE_FRIEND = "CREATE TABLE friend (_id " +
            "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,friendUserID TEXT," +
            "friendPic TEXT " +
            ",friendUserCode TEXT," +
            "friendUserName TEXT " +
            "," +
            "userID TEXT)" ;
    public static final String DB_TABLE_FRIEND = "friend";
    public static final String KEY_FRIEND_ID = "_id";
    public static final String KEY_FRIEND_FriendUserID = "friendUserID";
    public static final String KEY_FRIEND_PIC = "friendPic" ;
    public static final String KEY_FRIEND_USER_CODE = "friendUserCode" ;
    public static final String KEY_FRIEND_USER_NAME = "friendUserName" ;
    public static final String KEY_FRIEND_userID = "userID" ;


    public static final String DB_CREATE_NOTEDRAFT = "CREATE TABLE note_draft (id " +
            "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,fromUserId INTEGER," +
            "toUserId INTEGER" +
            ",content TEXT " +
            ",state INTEGER " +
            ",type INTEGER " +
            ",class INTEGER " +
            ",brifContent TEXT " +
            ",json TEXT " +
            ",print_content TEXT " +
            "," +
            "dateTime TEXT )" ;
    public static final String DB_TABLE_NOTEDRAFT = "note_draft";
    public static final String KEY_NOTEDRAFT_ID = "id";
    public static final String KEY_NOTEDRAFT_FROM = "fromUserId";
    public static final String KEY_NOTEDRAFT_TO = "toUserId" ;
    public static final String KEY_NOTEDRAFT_Content = "content" ;
    public static final String KEY_NOTEDRAFT_STATE= "state" ;
    public static final String KEY_NOTEDRAFT_Type= "type" ;
    public static final String KEY_NOTEDRAFT_CLASS= "class" ;
    public static final String KEY_NOTEDRAFT_BrifContent = "brifContent" ;
    public static final String KEY_NOTEDRAFT_JSON= "json" ;
    public static final String KEY_NOTEDRAFT_PRINT_CONTENT = "print_content" ;
    public static final String KEY_NOTEDRAFT_DATETIME = "dateTime" ;


    /**
     * content is declared before the _id primary key; column order affects only SELECT * results
     * and cursor reads by index.
     */
    public static final String DB_CREATE_MESSAGE = "CREATE TABLE message (content " +
            "TEXT,_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,fromUserID INTEGER " +
            ",fromUserName TEXT" +
            ",userID INTEGER " +
            ",fromUserPIC TEXT " +
            ",msgID INTEGER" +
            ",state INTEGER" +
            ",type INTEGER" +
            ",deviceID TEXT" +
            ",isAdded INTEGER" +
            "," +
            "dateTime TEXT)" ;
    public static final String DB_TABLE_MESSAGE = "message";
    public static final String KEY_MESSAGE_CONTENT = "content";
    public static final String KEY_MESSAGE_ID = "_id";
    public static final String KEY_MESSAGE_FROM_USER_ID = "fromUserID";
    public static final String KEY_MESSAGE_FROM_USER_NAME = "fromUserName" ;
    public static final String KEY_MESSAGE_USER_ID = "userID" ;
    public static final String KEY_MESSAGE_FROM_USER_PIC = "fromUserPIC" ;
    public static final String KEY_MESSAGE_MSG_ID = "msgID" ;
    public static final String KEY_MESSAGE_STATE = "state" ;
    public static final String KEY_MESSAGE_TYPE = "type" ;
    public static final String KEY_MESSAGE_DEVICE_ID = "deviceID" ;
    public static final String KEY_MESSAGE_isAdded = "isAdded" ;
    public static final String KEY_MESSAGE_DATE_TIME = "dateTime" ;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file does not yet exist. SQLiteOpenHelper wraps it in a
        // transaction, so if any statement throws, none of the tables remain.
        db.execSQL(DB_CREATE_HistoryUser);
        db.execSQL(DB_CREATE_SCRIP);
        db.execSQL(DB_CREATE_DEVICE);
        db.execSQL(DB_CREATE_FRIEND);
        db.execSQL(DB_CREATE_MESSAGE);
        db.execSQL(DB_CREATE_NEW_DRAFT);
        db.execSQL(DB_CREATE_NOTEDRAFT);



    }



    /**
     * Repeats onCreate's statements so onUpgrade can rebuild after dropping. Every table must be
     * absent first, since the statements carry no IF NOT EXISTS and CREATE TABLE would fail.
     */
    public void reCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE_HistoryUser);
        db.execSQL(DB_CREATE_SCRIP);
        db.execSQL(DB_CREATE_DEVICE);
        db.execSQL(DB_CREATE_FRIEND);
        db.execSQL(DB_CREATE_MESSAGE);
        db.execSQL(DB_CREATE_NEW_DRAFT);
        db.execSQL(DB_CREATE_NOTEDRAFT);



    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LogUtils.Printjay("sql lite version--"+newVersion);

        // Only newVersion decides the path. Upgrading to 13 adds NEW_DRAFT and rebuilds scrip,
        // which discards scrip's rows but keeps users, devices, friends, messages and note drafts.
        if(newVersion==13){
            db.execSQL(DB_CREATE_NEW_DRAFT);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SCRIP);
            db.execSQL(DB_CREATE_SCRIP);

        }
        else{
            // Any other target version drops all seven tables and rebuilds them, so every stored
            // row is lost. IF EXISTS lets this run even when a table is missing.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_HistoryUser);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SCRIP);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_DEVICE);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_FRIEND);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MESSAGE);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NEW_DRAFT);
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NOTEDRAFT);
            reCreate(db);

        }



    }
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on each writable open because SQLite keeps the foreign_keys setting per connection,
        // not in the database file.
        if (!db.isReadOnly()) {

            // enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
    /**
     * When external storage is mounted, this makes sure a databases folder exists under the app's
     * external cache directory. The returned File places the suffix inside that folder.
     */
    public static File getDatabasePath(String suffix) {

        // Stays null when external storage is not mounted; new File(null, suffix) then yields just
        // suffix as a relative path.
        File mydBDir = null;
        //判斷SDCARD 是否可用

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))//mounted
        {
            // Depends on GlobalInfo.mContext having been set before this static method runs.
            mydBDir = GlobalInfo.mContext.getExternalCacheDir();


            // File treats the leading slash as part of the child path, so this resolves to nested
            // folders inside the cache directory; mkdirs also creates any missing parent folders.
            mydBDir = new File(mydBDir, "/guguzt/databases/");
            if (!mydBDir.exists()) {
                mydBDir.mkdirs();
            }
        }
        return new File(mydBDir, suffix);
    }

	public Context getmContext() {
		return mContext;
	}

	/**
	 * The constructor calls this with the construction context. Replacing it later does not change
	 * the context that SQLiteOpenHelper itself holds for opening the file.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
}
