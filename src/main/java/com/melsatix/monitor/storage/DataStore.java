/*
 * Keeps monitor records in a local SQLite table behind a process-wide singleton, with one
 * read-write lock guarding every access. init opens the database through MonitorDbHelper and posts
 * message 11 to EventManager on success or 12 on failure. Until init succeeds, and after release,
 * each operation returns at once with no effect or an empty result. Each write runs in its own
 * transaction under the write lock, while queryAll and countEvents read under the read lock.
 * release closes everything and clears the flag, so init must run again before the store works.
 */
package com.melsatix.monitor.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.melsatix.monitor.core.event.EventManager;
import com.melsatix.monitor.util.Logger2;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DataStore {

    private MonitorDbHelper dbHelper;
    private SQLiteDatabase writeDatabase;
    private SQLiteDatabase readDatabase;
    /**
     * Read and written only while the lock is held; true only between a successful init and the
     * next release.
     */
    private boolean initialized;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile DataStore instance = null;

    /**
     * The second null check inside the class lock stops two racing threads from each building an
     * instance. The returned store does nothing until init succeeds.
     */
    public static DataStore getInstance() {
        if (instance == null) {
            synchronized (DataStore.class) {
                if (instance == null) {
                    instance = new DataStore();
                }
            }
        }

        return instance;
    }

    // Counts the records of types 1, 2 and 3; stops at the first failed query
    private int countEvents() {
        // Callers must not already hold the write lock: a read lock cannot be taken while this
        // thread holds only the write lock.
        lock.readLock().lock();
        if (!initialized) {
            lock.readLock().unlock();
            return 0;
        }

        int count = 0;

        // Each query fetches only the id column for one type and uses the cursor's row count, so
        // no row data is read.
        Cursor cursor = readDatabase.query(MonitorDbHelper.TABLE_NAME, new String[]{
                MonitorDbHelper.TABLE_ROW_ID
        }, MonitorDbHelper.TABLE_ROW_TYPE + " = ?", new String[]{
                String.valueOf(1)
        }, null, null, null);
        if (cursor == null) {
            lock.readLock().unlock();
            return 0;
        }

        count += cursor.getCount();
        cursor.close();


        cursor = readDatabase.query(MonitorDbHelper.TABLE_NAME, new String[]{
                MonitorDbHelper.TABLE_ROW_ID
        }, MonitorDbHelper.TABLE_ROW_TYPE + " = ?", new String[]{
                String.valueOf(2)
        }, null, null, null);
        if (cursor == null) {
            lock.readLock().unlock();
            return count;
        }

        count += cursor.getCount();
        cursor.close();


        cursor = readDatabase.query(MonitorDbHelper.TABLE_NAME, new String[]{
                MonitorDbHelper.TABLE_ROW_ID
        }, MonitorDbHelper.TABLE_ROW_TYPE + " = ?", new String[]{
                String.valueOf(3)
        }, null, null, null);
        if (cursor == null) {
            lock.readLock().unlock();
            return count;
        }

        count += cursor.getCount();
        cursor.close();

        lock.readLock().unlock();
        return count;
    }

    /**
     * An id with no matching row deletes nothing. On an exception the stack trace is printed, and
     * since setTransactionSuccessful was not reached, endTransaction rolls the delete back.
     */
    public void deleteRecord(int id) {
        lock.writeLock().lock();
        if (!initialized) {
            lock.writeLock().unlock();
            return;
        }

        try {
            writeDatabase.beginTransaction();
            writeDatabase.delete(MonitorDbHelper.TABLE_NAME, MonitorDbHelper.TABLE_ROW_ID + " = ?",
                    new String[]{
                            String.valueOf(id)
                    });
            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeDatabase.endTransaction();
            lock.writeLock().unlock();
        }
    }

    /**
     * The id is left to the table's autoincrement, so it never repeats a stored or deleted row's
     * id.
     */
    public void insertRecord(int event, String content) {
        lock.writeLock().lock();
        if (!initialized) {
            lock.writeLock().unlock();
            return;
        }

        try {
            writeDatabase.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(MonitorDbHelper.TABLE_ROW_TYPE, event);
            values.put(MonitorDbHelper.TABLE_ROW_DATA, content);
            // insertOrThrow raises on a failed insert instead of returning -1, so the failure
            // reaches the catch and the transaction is not marked successful.
            writeDatabase.insertOrThrow(MonitorDbHelper.TABLE_NAME, null, values);
            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeDatabase.endTransaction();
            lock.writeLock().unlock();
        }
    }

    /**
     * A null context is rejected before the lock is taken. A call after a successful init does
     * nothing; after release, it reopens the database through a new helper.
     */
    public void init(Context context) {
        if (context == null) {
            Logger2.warn("EventThread init database failed, context can't be null.");
            return;
        }
        lock.writeLock().lock();
        if (initialized) {
            lock.writeLock().unlock();
            return;
        }

        initialized = false;
        try {
            dbHelper = new MonitorDbHelper(context);
            writeDatabase = dbHelper.getWritableDatabase();
            readDatabase = dbHelper.getReadableDatabase();
            EventManager.getInstance().postEmptyMessage(11);
            initialized = true;
        } catch (Exception e) {
            // Any failure while opening, including one from the helper's onCreate, leaves the
            // store uninitialized and posts 12.
            initialized = false;
            EventManager.getInstance().postEmptyMessage(12);
        }
        lock.writeLock().unlock();
    }

    /**
     * Deletes every row in one transaction and swallows any exception without logging. The id
     * column is AUTOINCREMENT, so SQLite keeps its sequence and later inserts continue from the
     * highest id ever used rather than from 1.
     */
    public void clearAll() {
        lock.writeLock().lock();
        if (!initialized) {
            lock.writeLock().unlock();
            return;
        }

        try {
            writeDatabase.beginTransaction();
            writeDatabase.execSQL("DELETE FROM " + MonitorDbHelper.TABLE_NAME);
            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            writeDatabase.endTransaction();
            lock.writeLock().unlock();
        }
    }

    /**
     * Maps each row's id to its Data text; the Type column is not read. A missing init, a null
     * cursor or a failed query yields whatever was gathered so far, possibly nothing.
     */
    public SparseArray<String> queryAll() {
        SparseArray<String> records = new SparseArray<>();
        lock.readLock().lock();
        if (!initialized) {
            lock.readLock().unlock();
            return records;
        }

        try {
            Cursor cursor = readDatabase.rawQuery("select * from " + MonitorDbHelper.TABLE_NAME, null);
            if (cursor == null) {
                lock.readLock().unlock();
                return records;
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MonitorDbHelper.TABLE_ROW_ID));
                String data = cursor.getString(cursor.getColumnIndex(MonitorDbHelper.TABLE_ROW_DATA));
                records.put(id, data);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlocking after the catch means a failed query still releases the read lock.
        lock.readLock().unlock();
        return records;
    }

    /**
     * Each handle is nulled after closing so a repeated release skips it. The flag is cleared even
     * if a close throws, so later calls return early instead of touching a half-closed database.
     */
    public void release() {
        lock.writeLock().lock();
        try {
            if (writeDatabase != null) {
                writeDatabase.close();
                writeDatabase = null;
            }
            if (readDatabase != null) {
                readDatabase.close();
                readDatabase = null;
            }
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        } catch (Exception e) {
            Logger2.logException("Destroy db exception: ", e);
        }
        initialized = false;
        lock.writeLock().unlock();
    }
}
