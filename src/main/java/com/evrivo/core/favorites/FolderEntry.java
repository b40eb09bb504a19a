/*
 * Holds one old favorite during migration. It keeps the word, part of speech and language from the
 * old row, plus the folder id assigned once its folder is inserted, and turns these into
 * FavoritesItem column values.
 */
package com.evrivo.core.favorites;

import android.content.ContentValues;
import android.text.TextUtils;

public final class FolderEntry {
    private Long folderId;
    public final String word;
    public final String partOfSpeech;
    private Integer language;

    public FolderEntry(String word, String partOfSpeech, Integer language) {
        this.word = word;
        this.partOfSpeech = partOfSpeech;
        this.language = language;
    }

    public final void setFolderId(Long id) {
        this.folderId = id;
    }

    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        // folder_id is put even when it is still null, while a null language and an empty part of
        // speech are left out.
        contentValues.put("folder_id", folderId);
        contentValues.put("word", word);
        if (language != null) contentValues.put("language", language);
        if (!TextUtils.isEmpty(partOfSpeech)) {
            contentValues.put("partSpeech", partOfSpeech);
        }
        return contentValues;
    }

    @Override
    public final String toString() {
        return String.format("folder[%d]\t %d - %s\t %s", folderId, language, partOfSpeech, word);
    }
}
