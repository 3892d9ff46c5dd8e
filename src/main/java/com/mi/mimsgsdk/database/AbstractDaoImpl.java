package com.mi.mimsgsdk.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the message DAOs: each names its database and table.
 */
public abstract class AbstractDaoImpl {
    public abstract SQLiteDatabase getReadableDatabase();

    public abstract SQLiteDatabase getWritableDatabase();

    public abstract String getTableName();
}
