/*
 * Shows cursor rows with word and part columns in list_dict_item views. newView attaches a
 * ViewHolder to each new view, and bindView builds a WordItem from the row and lets
 * WordListAdapter.bindWordItem fill the holder.
 */
package com.evrivo.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.WordItem;

/**
 * Cursor adapter for word lists, keeps a ViewHolder in every item view.
 *
 */

public final class SearchCursorAdapter extends SimpleCursorAdapter {

    private Context context;
    
    public SearchCursorAdapter(Context context, Cursor cursor) {
        super(context, R.layout.list_dict_item, cursor, new String[] {
            "word"
        }, new int[] {
            R.id.text1
        });
        this.context = context;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The base class's column binding is not called, so bindWordItem takes over the
        // word-to-text1 mapping given to the constructor.
        ViewHolder holder = (ViewHolder)view.getTag();
        WordItem item = new WordItem();
        item.setKey(cursor.getString(cursor.getColumnIndex("word")));
        item.setPronunciation(cursor.getString(cursor.getColumnIndex("part")));
        WordListAdapter.bindWordItem(holder, item);
    }
    
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // ViewHolder sets a font on text1 to text4, so the layout must contain all four.
        view.setTag(new ViewHolder(this.context, view));
        return view;
    }
}
