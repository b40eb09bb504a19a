/*
 * Records and reads word history through the content resolver on HistoryUris.historyUri. add
 * writes one row per shown word with a timestamp, and queryAll returns the rows newest first by
 * that time. getSize counts rows by running the same full query, and clear deletes every row.
 */
package com.evrivo.core.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrivo.core.WordItem;
import com.evrivo.core.favorites.HistoryUris;

/**
 * History of shown words, kept by the data provider in table history_items. A word shown again
 * replaces its old row, so it moves to the top.
 */
public final class HistoryStore {
    private Context mContext;

    public HistoryStore(Context context) {
        mContext = context;
    }

    /**
     * Stores the word's key, its part of speech and the language value of its list. A missing part
     * is stored as empty text, since the unique key never matches a null part.
     */
    public final void add(WordItem word) {
        ContentValues values = new ContentValues();
        values.put("word", word.getKey());
        values.put("part", word.getPronunciation() != null ? word.getPronunciation() : "");
        values.put("language", word.getLocation().getStart().getValue());
        // queryAll sorts on this column, so a word added again gets the newest time and comes
        // first.
        values.put("time", System.currentTimeMillis());
        mContext.getContentResolver().insert(HistoryUris.historyUri, values);
    }

    /**
     * Rows with _id, word, part and language, the newest first. The caller closes the cursor.
     */
    public final Cursor queryAll() {
        return mContext.getContentResolver().query(HistoryUris.historyUri,
                new String[]{"_id", "word", "part", "language"}, null, null, "time desc");
    }

    public final int getSize() {
        // Counts by loading the whole history cursor; the finally closes it even if getCount
        // throws.
        Cursor cursor = queryAll();
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public final void clear() {
        mContext.getContentResolver().delete(HistoryUris.historyUri, null, null);
    }
}
