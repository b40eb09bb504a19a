/*
 * Tests favourites through the screens and through the content provider. The first test stars
 * apple's article, creates the folder Fruit in the folder dialog, then moves through the
 * favourites tab. Folder, word list and article there all open as screens in one TabGroupActivity,
 * and the test ends by deleting the word with a long press. The second test inserts rows through
 * ContentResolver at the FavoritesUris addresses and checks how a folder id in the path and a
 * selection on _id are applied. The third test checks the custom row TextView on null text.
 */
package com.evrivo.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrivo.core.favorites.FavoritesUris;
import com.oxford.oald.common.gp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenFavoritesTest {
    /**
     * The star on apple's article, a new folder "Fruit", the folder picked: the favourites tab lists the folder,
     * the folder lists apple, which opens its article; a long press deletes it.
     */
    @Test
    public void wordAddedToANewFolderIsListedOpenedAndDeleted() throws Exception {
        Host.prepare();
        OALDTabActivity home = Host.home();
        TabGroupActivity dictionaryTab = (TabGroupActivity) Host.openTab(home, MainTab.dictionary);
        Host.click(((DictionaryActivity) Host.screen(dictionaryTab)).listView, 0);
        TranslateActivity article = (TranslateActivity) Host.screen(dictionaryTab);
        // Reading the page waits until the article has loaded before the star is pressed.
        Host.page(article.webView);

        article.findViewById(R.id.btn_favorites).performClick();
        // The star opens the folder-picking dialog. The new-folder dialog opened from it becomes
        // the latest dialog while the folder dialog stays open beneath it.
        Dialog folders = ShadowDialog.getLatestDialog();
        folders.findViewById(R.id.btn_add_folder).performClick();
        AlertDialog newFolder = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) newFolder.findViewById(R.id.folder_name)).setText("Fruit");
        newFolder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the folder insert and the list refresh run before the list is read.
        Host.idle();
        ListView list = folders.findViewById(R.id.list);
        // The folder list shows the new folder followed by a Cancel row.
        assertEquals("Fruit\nCancel\n", Host.text(list));
        Host.click(list, 0);
        // Picking the folder stores the word and closes the dialog.
        assertFalse(folders.isShowing());

        TabGroupActivity favoritesTab = (TabGroupActivity) Host.openTab(home, MainTab.favorites);
        ModernFavoritesActivity favorites = (ModernFavoritesActivity) Host.screen(favoritesTab);
        list = favorites.findViewById(R.id.list);
        assertEquals("Fruit\n", Host.text(list));
        Host.click(list, 0);
        // Each click in the favourites tab pushes a new screen into the same group, so Host.screen
        // now returns the folder's ModernFavoritesActivity.
        ModernFavoritesActivity folder = (ModernFavoritesActivity) Host.screen(favoritesTab);
        list = folder.findViewById(R.id.list);
        assertEquals("apple\n", Host.text(list));
        Host.click(list, 0);
        TranslateActivity opened = (TranslateActivity) Host.screen(favoritesTab);
        assertTrue(Host.page(opened.webView).contains(">firm<"));

        Host.finish(opened);
        // Finishing the article returns the group to the folder screen, so list still refers to a
        // live view.
        assertEquals(folder, Host.screen(favoritesTab));
        // The long-click listener is called directly with row 0's view and id. The positive button
        // of the confirmation it opens then deletes the word.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, list.getCount());
        // Once the folder is empty, the list holds no rows and the placeholder text view is shown.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.text).getVisibility());
    }

    /**
     * The data provider's folder address: folder 2 read by its id is that folder alone, and deleting folder 2 by a
     * condition on the id keeps the favourite whose own id is 2, in folder 1.
     */
    @Test
    public void folderAddressReadsAndDeletesOnlyTheFoldersNamed() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[] {"Fruit", "Animals"}) {
            ContentValues folder = new ContentValues();
            folder.put("name", name);
            folder.put("has_child", 1);
            // In a fresh app the inserts must give Fruit id 1 and Animals id 2, as the query by id
            // 2 below checks.
            resolver.insert(FavoritesUris.folderUri, folder);
        }
        for (String word : new String[] {"apple", "banana"}) {
            ContentValues item = new ContentValues();
            item.put("word", word);
            // Both favourites go into folder 1. The second one, banana, gets its own _id 2, the
            // same number as the folder deleted below.
            item.put("folder_id", 1);
            resolver.insert(FavoritesUris.itemUri, item);
        }

        // An id appended to the folder address names that single folder.
        Cursor folder = resolver.query(Uri.withAppendedPath(FavoritesUris.folderUri, "2"), null, null, null, null);
        assertEquals(1, folder.getCount());
        folder.moveToFirst();
        assertEquals("Animals", folder.getString(folder.getColumnIndex("name")));
        folder.close();

        // The condition on _id must apply to folders only. The favourite whose own _id is 2
        // therefore survives, and both items remain.
        resolver.delete(FavoritesUris.folderUri, "_id = ?", new String[] {"2"});
        Cursor items = resolver.query(FavoritesUris.itemUri, null, null, null, "word");
        assertEquals(2, items.getCount());
        items.close();
    }

    /** A favourites row's text view takes no text, as Android's text view does. */
    @Test
    public void rowTextViewTakesNoText() {
        // setText(null) must leave empty text rather than null, so getText().toString() does not
        // throw.
        com.evrivo.widget.TextView view = new com.evrivo.widget.TextView(RuntimeEnvironment.getApplication());
        view.setText(null);
        assertEquals("", view.getText().toString());
    }
}
