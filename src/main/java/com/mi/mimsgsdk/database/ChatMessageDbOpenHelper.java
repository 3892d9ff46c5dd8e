/*
 * getInstance lazily builds one shared helper for mimsg_chat.db from the context saved by
 * setContext, so setContext must be called first. SQLiteOpenHelper runs onCreate on the first open
 * of a new database file, which creates group_call_message. onUpgrade is empty.
 */
package com.mi.mimsgsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the chat message database, creating its group-call message table on first use; the
 * context must be set before the first getInstance.
 */
public class ChatMessageDbOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "mimsg_chat.db";
    private static final int DB_VERSION = 1;
    private static final String GROUP_CALL_MESSAGE_TABLE = "group_call_message";
    /**
     * Same names as the columns in onCreate, without _id. ChatMessage reads and writes these
     * names.
     */
    private static final String[] GROUP_CALL_MESSAGE_COLUMNS = {"msg_id", "msg_seq", "send_time", "from_uid", "to_uid", "body_type", "body", "length", "content"};

    private static Context sContext;
    private static ChatMessageDbOpenHelper sInstance;

    private ChatMessageDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static void setContext(Context context) {
        // Keeps only the application context, so the static field never holds an Activity.
        sContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build a single helper. Once it exists, a later
     * setContext no longer affects it.
     */
    public static synchronized ChatMessageDbOpenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ChatMessageDbOpenHelper(sContext);
        }
        return sInstance;
    }

    public static String[] getGroupCallMessageTableColumns() {
        return GROUP_CALL_MESSAGE_COLUMNS;
    }

    public static String getGroupCallMessageTableName() {
        return GROUP_CALL_MESSAGE_TABLE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only _id is unique; nothing stops several rows from sharing one msg_id.
        db.execSQL("CREATE TABLE " + GROUP_CALL_MESSAGE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, msg_seq INTEGER,"
                + " send_time INTEGER, from_uid TEXT, to_uid TEXT, body_type INTEGER, body TEXT, length INTEGER, content BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
