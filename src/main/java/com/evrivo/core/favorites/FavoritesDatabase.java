/*
 * Thin wrapper that owns a DatabaseHelper and hands out its readable or writable database, so code
 * outside the package can reach the package-private helper.
 */
package com.evrivo.core.favorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * <p>This class helps open, create, and upgrade the database file.</p>
 *
 */
public final class FavoritesDatabase {
    private DatabaseHelper helper;

    public FavoritesDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public final SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public final SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }
}
