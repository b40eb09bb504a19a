/*
 * Static helpers that read and write favorites folders and items through the content resolver.
 * There are two kinds of folder: user folders have has_child 1 and come from the add-folder
 * dialog, while per-word folders have has_child 0, are named after a word and are made on demand
 * by addFavorite. The duplicate checks build SQL text for the raw URI, quote strings with
 * DatabaseUtils.sqlEscapeString, and only test whether any row comes back. The word stored for an
 * item is its word, or its key when the word is null.
 */
package com.evrivo.core.favorites;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.evrivo.core.WordItem;

public final class FavoritesManager {
    /**
     * Inserts one FolderItem row and returns the id parsed from the URI the provider returns; an
     * empty wordPart leaves partSpeech unset.
     */
    public static long insertFolder(Context context, String folderName, String wordPart, boolean hasChild) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(wordPart)) {
            values.put("partSpeech", wordPart);
        }
        values.put("name", folderName);
        values.put("has_child", hasChild ? 1 : 0);

        Uri uri = context.getContentResolver().insert(FavoritesUris.folderUri, values);
        return ContentUris.parseId(uri);
    }

    /**
     * Lists a folder's items by word, ignoring case; the activity manages the cursor, so callers
     * do not close it.
     */
    public static Cursor queryFolderItems(Activity activity, int folderId) {
        return activity.managedQuery(
                FavoritesUris.itemUri,
                null,
                "folder_id = " + folderId,
                null,
                "lower(word) asc");
    }

    /**
     * <p>select * from FavoritesItem where
     * folder_id in ( select _id from FolderItem where name = 'stove' )
     * and language = ?
     * </p>
     * @param context
     * @param word
     * @return true if word with same name exist.
     */
    private static boolean hasFavoriteByName(Context context, WordItem word) {
        // Matches items whose folder has the word's name and, when a pronunciation is set, the
        // same partSpeech. The language test applies to the item rows outside the subquery.
        StringBuilder builder = new StringBuilder()
                .append("select * from FavoritesItem where folder_id in ( select _id from FolderItem where ")
                .append("name = ").append(DatabaseUtils.sqlEscapeString(getFavoriteWord(word)));
        if (!TextUtils.isEmpty(word.getPronunciation())) {
            builder.append(" and partSpeech = ").append(DatabaseUtils.sqlEscapeString(word.getPronunciation()));
        }
        // A word with no location must match rows whose language is null, because addFavorite
        // leaves that column unset in that case.
        builder.append(")")
                .append(" and language ").append(word.getLocation() != null ? "= " + word.getLocation().getStart().getValue() : "is null");
        Cursor cursor = context.getContentResolver().query(
                FavoritesUris.rawUri,
                null,
                builder.toString(),
                null,
                null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    return true;
                }
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return false;
    }

    /**
     * @param folderId -1 mean create folder and add favorite into it.
     * @return true if added favorite item to the folder.
     */
    public static boolean addFavorite(Context context, WordItem item, long folderId) {
        boolean added = false;
        // With -1, a per-word folder is created only when no favorite already sits in a folder of
        // that name; otherwise nothing is inserted and false is returned.
        if (folderId == -1) {
            if (!hasFavoriteByName(context, item)) {
                String name = getFavoriteWord(item);
                String pronunciation = item.getPronunciation();

                // hasChild false keeps this folder out of hasFolder, and queryFolders sorts it
                // after the user folders.
                folderId = FavoritesManager.insertFolder(context, name, pronunciation, false);
                added = true;
            }
        } else if (!hasFavoriteInFolder(context, item, folderId)) {
            added = true;
        }

        // language and partSpeech are set only when present, matching the 'is null' and
        // missing-filter cases of the checks.
        if (added) {
            ContentValues values = new ContentValues();
            values.put("folder_id", folderId);
            if (item.getLocation() != null) {
                values.put("language", item.getLocation().getStart().getValue());
            }
            if (!TextUtils.isEmpty(item.getPronunciation())) {
                values.put("partSpeech", item.getPronunciation());
            }
            values.put("word", getFavoriteWord(item));
            context.getContentResolver().insert(FavoritesUris.itemUri, values);

            return true;
        }
        return false;
    }

    /**
     * <p>select * from FavoritesItem where
     * folder_id = ? and
     * word = ? and
     * partSpeech = ? and
     * language = ?
     * </p>
     * @param context
     * @param word
     * @param folderId
     * @return true if has.
     */
    private static boolean hasFavoriteInFolder(Context context, WordItem word, long folderId) {
        StringBuilder builder = new StringBuilder()
                .append("select * from FavoritesItem where folder_id = ").append(folderId)
                .append(" and ")
                .append("word = ").append(DatabaseUtils.sqlEscapeString(getFavoriteWord(word)));
        if (!TextUtils.isEmpty(word.getPronunciation())) {
            builder.append(" and partSpeech = ").append(DatabaseUtils.sqlEscapeString(word.getPronunciation()));
        }
        // Example: folder 5, word 'run', no pronunciation and no location give folder_id = 5 and
        // word = 'run' and language is null.
        builder.append(" and language ").append(word.getLocation() != null ? "= " + word.getLocation().getStart().getValue() : "is null");
        Cursor cursor = context.getContentResolver().query(
                FavoritesUris.rawUri,
                null,
                builder.toString(),
                null,
                null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    return true;
                }
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Try to find folder by name.
     *
     * <p>select * from
     * FolderItem where
     * name = 'stove' and has_child = 1
     * </p>
     * @param context
     * @param name
     * @return true if has.
     */
    public static boolean hasFolder(Context context, String name) {
        // Only user folders (has_child 1) count, so a per-word folder with the same name does not
        // block a new user folder.
        StringBuilder builder = new StringBuilder()
                .append("select * from FolderItem where name = ").append(DatabaseUtils.sqlEscapeString(name))
                .append(" and has_child = 1");
        Cursor cursor = context.getContentResolver().query(
                FavoritesUris.rawUri,
                null,
                builder.toString(),
                null,
                null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    return true;
                }
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return false;
    }

    /**
     * has_child desc puts user folders first; each group is then sorted by name, ignoring case.
     */
    public static Cursor queryFolders(Activity activity) {
        return activity.managedQuery(
                FavoritesUris.folderUri,
                null,
                null,
                null,
                "has_child desc, lower(name) asc");
    }

    /**
     * Falls back to the key only when the word is null; an empty word is kept.
     */
    private static String getFavoriteWord(WordItem word) {
        return word.getWord() != null? word.getWord() : word.getKey();
    }
}
