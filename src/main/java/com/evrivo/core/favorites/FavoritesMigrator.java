/*
 * Copies favorites from the old favorites_items table into the folder and item tables during the
 * upgrade from version 1 to 2. readOldFavorites turns each old row into a FolderEntry.
 * insertFolders then creates one per-word folder for each entry and stores the new folder id on
 * that entry. Only after that does it insert the item rows, which read those ids. It works on the
 * database passed in by the open helper, not through the content provider.
 */
package com.evrivo.core.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Migrates old favorites item to new folder + favorites structure.</p>
 */
public final class FavoritesMigrator  {
    private SQLiteDatabase db;

    public FavoritesMigrator(SQLiteDatabase db){
        this.db = db;
    }

    /**
     * Each entry must already hold its folder id, or folder_id is written as null.
     */
    private void insertFavorites(List<? extends FolderEntry> items) {
        db.beginTransaction();
        for (FolderEntry item : items) {
            db.insert("FavoritesItem", null, item.toContentValues());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final void insertFolders(List<? extends FolderEntry> items) {
        db.beginTransaction();
        for (FolderEntry item : items) {
            ContentValues values = new ContentValues();
            values.put("name", item.word);
            values.put("has_child", 0);
            if (!TextUtils.isEmpty(item.partOfSpeech)) {
                values.put("partSpeech", item.partOfSpeech);
            }
            // Each old favorite gets its own folder with has_child 0, named after the word, as
            // addFavorite does for -1.
            long id = db.insert("FolderItem", null, values);
            item.setFolderId(id);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Runs in a second transaction after the folder transaction commits.
        insertFavorites(items);
    }

    public final List<? extends FolderEntry> readOldFavorites() {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("favorites_items");
        qb.setProjectionMap(FavoritesProjection.projectionMap);

        Cursor c = qb.query(
                db,     // The database to query
                null,       // The columns to return from the query
                null,     // The columns for the where clause
                null,         // The values for the where clause
                null,         // don't group the rows
                null,         // don't filter by row groups
                null
        );

        List<FolderEntry> items = new ArrayList<FolderEntry>(c.getCount());
        // An empty old table throws, which onUpgrade catches and logs, leaving the new tables
        // empty.
        if (!c.moveToFirst()) {
            c.close();
            throw new RuntimeException("OLD favorites table. Cursor.moveToFirst fails...");
        }
        int wordIndex = c.getColumnIndex("word");
        int partIndex = c.getColumnIndex("part");
        int languageIndex = c.getColumnIndex("language");
        for (;;) {
            String word = c.getString(wordIndex);
            String part = c.getString(partIndex);
            Integer language = c.getInt(languageIndex);
            FolderEntry item = new FolderEntry(word, part, language);
            items.add(item);
            if (!c.moveToNext()) {
                break;
            }
        }
        c.close();
        return items;
    }
}
