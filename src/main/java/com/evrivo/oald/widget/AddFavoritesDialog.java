/*
 * Shows a full-screen list of folders read from a cursor and adds one word to the folder the user
 * taps, then closes. The constructor builds everything: it inflates the layout, tints the
 * background with the theme color, binds the cursor through an adapter with folders visible, and
 * appends a footer row. Row taps, footer taps and the add-folder button all route back into this
 * dialog. setCallback must be called before the add-folder button is pressed, because that
 * button's listener reads the callback field directly.
 */
package com.evrivo.oald.widget;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.HelpPageLoader;
import com.evrivo.core.WordItem;
import com.evrivo.core.adapter.FavoritesAdapter;
import com.evrivo.core.favorites.FavoriteAdder;
import com.evrivo.core.favorites.FolderDialog;

public final class AddFavoritesDialog
        extends Dialog
        implements AdapterView.OnItemClickListener {

    private TextView titleView;

    private ListView listView;

    private FavoriteAdder favoritesStore;

    private WordItem wordItem;

    private Context context;

    private Cursor cursor;

    /**
     * Package-private so AddFolderClickListener can reach it; it stays null until setCallback
     * runs.
     */
    FolderDialog callback;

    /**
     * @param context - контекст, в котором нужно отобразить диалог
     * @param cursor  -  список папок
     * @param store   - хранилище
     * @param item    - слово, которое нужно добавить
     */
    public AddFavoritesDialog(Context context,
                              Cursor cursor,
                              FavoriteAdder store,
                              WordItem item) {

        // Theme_Black_NoTitleBar makes the dialog fill the screen with no title bar.
        super(context, android.R.style.Theme_Black_NoTitleBar);

        this.context = context;
        this.favoritesStore = store;
        wordItem = item;
        this.cursor = cursor;

        setContentView(R.layout.add_favorites_dialog);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list);

        findViewById(R.id.btn_add_folder).
                setOnClickListener(new AddFolderClickListener(this));

        int backgroundColor = HelpPageLoader.getThemeColor(this.context);

        // The parentFon view is optional in the layout, so it is tinted only when it is found.
        if (findViewById(R.id.parentFon) != null) {
            findViewById(R.id.parentFon).setBackgroundColor(backgroundColor);
        }

        titleView.setText(R.string.add_favorites_title);

        // Binds the cursor's "name" column to the text1 view of each row.
        FavoritesAdapter adapter = new FavoritesAdapter(this.context,
                this.cursor,
                new String[]{"name"},
                new int[]{R.id.text1});
        adapter.setFoldersVisible(true);
        // The footer is inflated without a parent and added before setAdapter, which older
        // platform versions require. Its clicks go to CancelClickListener, not to onItemClick.
        View footerView = getLayoutInflater().
                inflate(R.layout.footer_button, null);
        footerView.setOnClickListener(new CancelClickListener(this));
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * @param folder - папка для добавления слова
     */
    final void addFavorite(long folder) {
        // The store is called before the dialog closes. The cancel footer also arrives here, with
        // folder -1, so the store receives that value unchanged.
        favoritesStore.addToFolder(context, wordItem, folder);
        dismiss();
    }

    /**
     * Инициализация обратного вызова диалога
     *
     * @param callback - вызов диалогу
     */
    public final void setCallback(FolderDialog callback) {
        this.callback = callback;
    }

    @Override
    public final void onItemClick(AdapterView parent,
                                  View view,
                                  int position,
                                  long id) {

        // The adapter's row id is passed as the folder id.
        addFavorite(id);
    }

}
