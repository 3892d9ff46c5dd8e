/*
 * Defines the single DATA table that DataStore reads and writes and exposes its column names as
 * constants. SQLiteOpenHelper calls onCreate when the database file is first made and onUpgrade
 * when DB_VERSION rises.
 */
package com.melsatix.monitor.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MonitorDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "MonitorData.db";

    public static final String TABLE_NAME = "DATA";
    public static final String TABLE_ROW_ID = "Id";
    public static final String TABLE_ROW_TYPE = "Type";
    public static final String TABLE_ROW_DATA = "Data";

    /**
     * Id is an AUTOINCREMENT primary key, so SQLite assigns it on insert and never reuses a
     * deleted row's value.
     */
    private static final String SQL_CREATE_MONITOR = "create table " +
            "if not exists " + TABLE_NAME + " (" + TABLE_ROW_ID + " integer primary key autoincrement, " +
            TABLE_ROW_TYPE + " integer, " + TABLE_ROW_DATA + " text)";

    public MonitorDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_MONITOR);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and every stored record before recreating it, so raising DB_VERSION
        // discards all data.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
