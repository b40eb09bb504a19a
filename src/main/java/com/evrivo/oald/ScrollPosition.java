/*
 * Immutable pair of a list index and its top offset, with a static helper that writes a position
 * into shared preferences under two fixed keys.
 */
package com.evrivo.oald;

import android.content.SharedPreferences;

/**
 * Implements backup of scroll position in main dictionary activity
 */
final class ScrollPosition {
    private final int index;
    private final int top;

    public int getIndex() {
        return index;
    }

    public int getTop() {
        return top;
    }

    public ScrollPosition(int index, int top) {
        this.index = index;
        this.top = top;
    }

    public static void savePosition(final ScrollPosition pos, final SharedPreferences prefs) {
        final SharedPreferences.Editor edit = prefs.edit();
        // A null position is stored as index 0 and top 0.
        edit.putInt("DictionaryActivity@SavePosition@index", pos == null ? 0 : pos.index);
        edit.putInt("DictionaryActivity@SavePosition@top", pos == null ? 0 : pos.top);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        edit.commit();
    }

}
