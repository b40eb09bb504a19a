/*
 * Robolectric tests of favourites, through the static FavoritesManager calls and the provider's
 * item and folder URIs, with a plain activity as the context. One test adds words with and without
 * a chosen folder, then deletes an item and a folder. Another adds a WordItem that has only a key.
 * A third writes a version-1 database by hand and checks that the upgrade puts each old favourite
 * into a folder named after its word.
 */
package com.evrivo.core.favorites;

import static com.evrivo.core.favorites.FavoritesManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evrivo.core.CoreArticleTest;
import com.evrivo.core.WordItem;
import com.evrivo.core.WordSearcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Favourites: folders and words through FavoritesManager and the data provider, as the article and favourites
 * screens use them, and the move of old favourites into folders when the database goes from version 1 to 2.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreFavoritesTest {
    /**
     * Each test instance builds its own activity, which supplies the database path and the content
     * resolver.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void foldersAndWordsAreAddedListedAndDeleted() throws Exception {
        WordSearcher words = CoreArticleTest.engine().getSession();
        // no folder chosen: a folder named after the word, once
        assertTrue(addFavorite(screen, words.getWordItem("apple", false), -1));
        // The same word without a folder is rejected the second time.
        assertFalse(addFavorite(screen, words.getWordItem("apple", false), -1));
        // The id returned here is the folder's id, used for adds, queries and the delete URI.
        long animals = insertFolder(screen, "Animals", null, true);
        assertTrue(hasFolder(screen, "Animals"));
        assertTrue(addFavorite(screen, words.getWordItem("dog", false), animals));
        // A duplicate within one folder is rejected.
        assertFalse(addFavorite(screen, words.getWordItem("dog", false), animals));
        assertTrue(addFavorite(screen, words.getWordItem("cat", false), animals));
        assertEquals("[Animals, apple]", column(queryFolders(screen), "name"));
        assertEquals("[cat, dog]", column(queryFolderItems(screen, (int) animals), "word"));

        // as the favourites screen deletes a word, then a folder with its words
        Cursor items = queryFolderItems(screen, (int) animals);
        // The first row, cat, is the one deleted below, which leaves dog.
        items.moveToFirst();
        // A single item is deleted by appending its _id to the item URI.
        delete(Uri.withAppendedPath(FavoritesUris.itemUri, items.getString(items.getColumnIndex("_id"))));
        assertEquals("[dog]", column(queryFolderItems(screen, (int) animals), "word"));
        // Deleting the folder also removes its words: afterwards only apple is left in the whole
        // item table.
        delete(Uri.withAppendedPath(FavoritesUris.folderUri, String.valueOf(animals)));
        assertEquals("[apple]", column(queryFolders(screen), "name"));
        assertEquals("[apple]", column(screen.getContentResolver().query(FavoritesUris.itemUri, null, null, null, null), "word"));
    }

    @Test
    public void aWordWithoutLocationIsAddedOnce() {
        // as a word item that was built without a list location
        WordItem pear = new WordItem();
        // The item has only a key, with no list location behind it.
        pear.setKey("pear");
        assertTrue(addFavorite(screen, pear, -1));
        assertFalse(addFavorite(screen, pear, -1));
        long fruit = insertFolder(screen, "Fruit", null, true);
        // The same word may go into a second folder, but only once into each.
        assertTrue(addFavorite(screen, pear, fruit));
        assertFalse(addFavorite(screen, pear, fruit));
        assertEquals("[pear]", column(queryFolderItems(screen, (int) fruit), "word"));
    }

    @Test
    public void version1FavoritesMoveIntoWordFolders() {
        // The file is written under the provider's database name before the provider opens it, so
        // the provider finds version 1 and upgrades it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(screen.getDatabasePath("oald.db"), null);
        old.execSQL("CREATE TABLE favorites_items (_id INTEGER PRIMARY KEY, word TEXT, part TEXT, language INTEGER, time INTEGER)");
        old.execSQL("CREATE TABLE history_items (_id INTEGER PRIMARY KEY, word TEXT, part TEXT, language INTEGER, time INTEGER)");
        old.execSQL("INSERT INTO favorites_items (word, part, language, time) VALUES ('cat', 'noun', 1, 1), ('run', '', 1, 2)");
        // Setting version 1 is what makes the provider run its upgrade to version 2 when it next
        // opens the file.
        old.setVersion(1);
        // The handle is closed so that the provider opens the file itself.
        old.close();

        assertEquals("[cat, run]", column(queryFolders(screen), "name"));
        // cat's part "noun" is kept, and run's empty part becomes null.
        assertEquals("[noun, null]", column(queryFolders(screen), "partSpeech"));
        Cursor cat = queryFolders(screen);
        cat.moveToFirst();
        assertEquals("[cat]", column(queryFolderItems(screen, cat.getInt(cat.getColumnIndex("_id"))), "word"));
    }

    private void delete(Uri uri) {
        screen.getContentResolver().delete(uri, null, null);
    }

    /**
     * Reads one named column from every remaining row into a list's text form, for example "[cat,
     * dog]".
     */
    private static String column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext())
            values.add(c.getString(c.getColumnIndex(name)));
        return values.toString();
    }
}
