/*
 * Shows the favourites from a cursor, either the folder list (folderId -1) or the words of one
 * folder, and opens whatever the user taps. The cursor comes from FavoritesManager and feeds a
 * FavoritesAdapter. The click handler and the long-press handler read the same cursor row and
 * branch on folderId. Deletion goes through a confirmation dialog whose FavoriteDeleteListener
 * does the work. refreshFavorites then requeries and refreshes the empty message.
 */
package com.evrivo.oald;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.WordItem;
import com.evrivo.core.adapter.FavoritesAdapter;
import com.evrivo.core.favorites.FavoritesManager;

/**
 * Favourites tab: the folder list, or with the "folder_id" extra the words of that folder. A
 * folder opens as the next screen of the tab group, so Back returns to the list. A word folder
 * (has_child 0, named after its word) opens the word at once. A long press offers to delete.
 */
public class ModernFavoritesActivity extends ThemeActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    final FavoritesHolder favoritesController = new FavoritesHolder(this);
    private FavoritesAdapter adapter;
    private TextView messageView;
    /**
     * -1 for the folder list.
     */
    private int folderId;

    static void refreshFavorites(ModernFavoritesActivity activity) {
        // The requery must run before update(), because update reads the adapter's row count and
        // would otherwise see the count from before the change.
        activity.adapter.getCursor().requery();
        activity.update();
    }

    /**
     * Shows the how-to-add message while the list is empty.
     */
    void update() {
        messageView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modern_favorites_activity);
        // Without the extra this is the top-level folder list, so -1 doubles as the "no folder"
        // marker that every branch below tests.
        folderId = getIntent().getIntExtra("folder_id", -1);
        ((TextView) findViewById(R.id.title)).setText(folderId == -1
                ? getString(R.string.tab_favorites) : getIntent().getStringExtra("folder_name"));
        messageView = (TextView) findViewById(R.id.text);
        messageView.setText(AppHelper.getFavoritesMessage(this));

        // The two queries return different columns, which is why the adapter mapping below
        // switches between "name" and "word" on the same condition.
        Cursor cursor = folderId == -1 ? FavoritesManager.queryFolders(this) : FavoritesManager.queryFolderItems(this, folderId);
        adapter = new FavoritesAdapter(this, cursor,
                new String[]{folderId == -1 ? "name" : "word", "partSpeech"}, new int[]{R.id.text1, R.id.text2});
        adapter.setFoldersVisible(folderId == -1);
        adapter.setFolderListener(new FavoritesChangeListener(this));
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        update();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Cursor c = (Cursor) adapter.getItem(position);
        // Only on the folder list can a row be a real folder; a row with has_child 1 opens a
        // nested copy of this screen that lists that folder's words.
        if (folderId == -1 && c.getInt(c.getColumnIndex("has_child")) == 1) {
            AppHelper.startInTabGroup(this, new Intent(this, ModernFavoritesActivity.class)
                    .putExtra("folder_id", (int) id)
                    .putExtra("folder_name", c.getString(c.getColumnIndex("name"))));
        } else {
            // Any other row is a word. On the folder list its word is the folder's "name"; inside
            // a folder it is the "word" column.
            String word = c.getString(c.getColumnIndex(folderId == -1 ? "name" : "word"));
            WordItem item = ((LaunchApplication) getApplication()).getAppHolder().getSession().getWordItem(word, false);
            // A word that the session cannot resolve is ignored silently, so a tap on it does
            // nothing.
            if (AppHelper.isValidWord(item))
                AppHelper.openTranslation(this, item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        // The flag tells the listener whether the row is a word inside a folder (true) or an entry
        // of the folder list (false), and the row id says which one to delete. One listener serves
        // both buttons.
        FavoriteDeleteListener listener = new FavoriteDeleteListener(this, folderId != -1, (int) id);
        // The dialog is built on the root activity from AppHelper rather than on this screen,
        // which runs as a child inside a tab group.
        new AlertDialog.Builder(AppHelper.getRootActivity(this))
                .setMessage(R.string.favorites_delete_confirm)
                .setPositiveButton(R.string.shdd_register_dialog_ok, listener)
                .setNegativeButton(R.string.shdd_register_dialog_cancel, listener)
                .show();
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }
}
