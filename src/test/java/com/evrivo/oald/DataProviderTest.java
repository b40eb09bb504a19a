package com.evrivo.oald;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.evrivo.core.favorites.FavoritesUris;
import com.evrivo.core.favorites.HistoryUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DataProvider.class, "com.oxford.oald.common.gp");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void historyKeepsOneRowPerWordAndClears() {
        resolver.insert(HistoryUris.historyUri, history("apple", 1));
        resolver.insert(HistoryUris.historyUri, history("apple", 2));
        resolver.insert(HistoryUris.historyUri, history("dog", 3));
        Cursor c = resolver.query(HistoryUris.historyUri, new String[] {"_id", "word", "time"}, null, null, "time desc");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("dog", c.getString(1));
        c.close();
        resolver.delete(HistoryUris.historyUri, null, null);
        assertEquals(0, resolver.query(HistoryUris.historyUri, null, null, null, null).getCount());
    }

    @Test
    public void deletingAFolderDeletesItsItems() {
        ContentValues folder = new ContentValues();
        folder.put("name", "Animals");
        long folderId = Long.parseLong(resolver.insert(FavoritesUris.folderUri, folder).getLastPathSegment());
        ContentValues item = new ContentValues();
        item.put("word", "cat");
        item.put("folder_id", folderId);
        resolver.insert(FavoritesUris.itemUri, item);
        resolver.delete(FavoritesUris.folderUri.buildUpon().appendPath(String.valueOf(folderId)).build(), null, null);
        assertEquals(0, resolver.query(FavoritesUris.itemUri, null, null, null, null).getCount());
    }

    private static ContentValues history(String word, long time) {
        ContentValues v = new ContentValues();
        v.put("word", word);
        v.put("part", "");
        v.put("language", 1);
        v.put("time", time);
        return v;
    }
}
