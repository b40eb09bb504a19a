/*
 * Contract for putting a word item into a given folder.
 */
package com.evrivo.core.favorites;

import android.content.Context;

import com.evrivo.core.WordItem;

public interface FavoriteAdder {
    void addToFolder(Context context, WordItem item, long folderId);
}
