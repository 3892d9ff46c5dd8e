/*
 * Stores and reads chat message rows in the group call message table, using the database, table
 * name and columns supplied by ChatMessageDbOpenHelper. Messages go in through their ContentValues
 * form and come back out as ChatMessage objects built from a Cursor. Insert and query both
 * synchronize on the same lock object, so calls made through one instance don't interleave.
 */
package com.mi.mimsgsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mi.mimsgsdk.database.pojo.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageDao extends AbstractDaoImpl implements IMessageDao {
    private static final String TAG = "GroupMessageDao";
    protected Object mLock;
    private static GroupMessageDao sInstance;

    protected GroupMessageDao() {
        this.mLock = new Object();
    }

    /**
     * Lazily creates the instance on the first call and returns that same object on later calls.
     */
    public static GroupMessageDao getInstance() {
        if (null == sInstance) {
            sInstance = new GroupMessageDao();
        }
        return sInstance;
    }

    public static void setContext(Context context) {
        ChatMessageDbOpenHelper.setContext(context);
    }

    public Object getLock() {
        return this.mLock;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return ChatMessageDbOpenHelper.getInstance().getReadableDatabase();
    }

    public String[] getTableColumns() {
        return ChatMessageDbOpenHelper.getGroupCallMessageTableColumns();
    }

    @Override
    public String getTableName() {
        return ChatMessageDbOpenHelper.getGroupCallMessageTableName();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return ChatMessageDbOpenHelper.getInstance().getWritableDatabase();
    }

    public void insert(ChatMessage chatMessage) {
        synchronized(this.mLock) {
            // A null message is skipped silently and no row is written.
            if (chatMessage != null) {
                ContentValues cs = chatMessage.toContentValues();
                SQLiteDatabase db = this.getWritableDatabase();
                db.insert(this.getTableName(), null, cs);
            }
        }
    }

    public List<ChatMessage> query(long msgId) {
        List<ChatMessage> objs = new ArrayList<>();
        synchronized(this.mLock) {
            // A negative id returns the empty list without opening the database.
            if (msgId < 0) return objs;
            Cursor c = null;
            try {
                // Matches every row whose msg_id equals the given id, so more than one message may
                // come back.
                c = this.getReadableDatabase().query(this.getTableName(), this.getTableColumns(), "msg_id =? ", new String[]{String.valueOf(msgId)}, null, null, null);
                // moveToFirst returns false for an empty result, so the list then stays empty.
                if (c != null && c.moveToFirst()) {
                    do {
                        objs.add(new ChatMessage(c));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                // Errors are only logged, and any rows read before the failure stay in the
                // returned list.
                Log.e(TAG, "error in query, exception code is: " + e);
            } finally {
                // Closing in finally releases the cursor after both success and failure.
                if (null != c) {
                    c.close();
                }
            }
        }
        return objs;
    }
}
