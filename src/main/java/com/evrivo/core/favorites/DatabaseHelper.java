/*
 * Opens and versions the favorites SQLite database. A fresh install creates the folder, item and
 * history tables. An upgrade from version 1 creates only the folder and item tables, then has
 * FavoritesMigrator copy the old favorites into them.
 */
package com.evrivo.core.favorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * <p>This class helps open, create, and upgrade the database file.</p>
 *
 */
final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 2 here is what makes onUpgrade run for databases created at version 1.
        super(context, "oald.db", null, 2);
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE FolderItem (_id INTEGER PRIMARY KEY, partSpeech TEXT,has_child INTEGER,name TEXT);");
        db.execSQL("CREATE TABLE FavoritesItem (_id INTEGER PRIMARY KEY, word TEXT,partSpeech TEXT,language INTEGER,folder_id LONG);");
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        //Favorites
        createTables(db);
        //History
        // One history row per word, part and language; inserting the same three again replaces the
        // old row.
        db.execSQL("CREATE TABLE history_items (_id INTEGER PRIMARY KEY, word TEXT, part TEXT, language INTEGER, time INTEGER,  UNIQUE (word, part, language) ON CONFLICT REPLACE );");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; other version pairs leave the schema as it is.
        if (oldVersion == 1 && newVersion == 2) {
            createTables(db);
            // A failed migration, such as an empty old table, is only logged, so the upgrade still
            // completes with the new tables in place.
            try {
                FavoritesMigrator favoritesMigrator = new FavoritesMigrator(db);
                favoritesMigrator.insertFolders(favoritesMigrator.readOldFavorites());
            } catch (Exception e) {
                Log.w("shdd", "While upgrade database cause error: "+e.getMessage());
            }
        }
    }
}
