/*
 * Opens the STORAGE_DB SQLite database at schema version 1 and creates the storage table in which
 * FileCache records its files per storage name.
 */
package com.torvibex.component.news;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An helper class for work with database
 */
final class StorageDbHelper extends SQLiteOpenHelper {

    public StorageDbHelper(final Context context) {
        super(context, "STORAGE_DB", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Dropping first makes creation start from an empty table if one already exists.
        db.execSQL("DROP TABLE IF EXISTS storage;");
        // The unique pair of storage_name and key makes a second insert of the same key in one
        // storage replace the old row rather than fail.
        String createSQL = "CREATE TABLE storage (" +
                "_id INTEGER PRIMARY KEY, " +
                "key TEXT, " +
                "storage_name TEXT, " +
                "last_access INTEGER, " +
                "UNIQUE (storage_name, key) ON CONFLICT REPLACE " +
                ");";
        db.execSQL(createSQL);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {
    }
}
