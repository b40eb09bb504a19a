/*
 * Binds favorites rows from a cursor through SimpleCursorAdapter's column mapping, then adjusts
 * each row. It hides the part-of-speech view when it is empty and lets the word align right. It
 * shows a folder marker for rows with children when folders are visible, and it applies the app
 * line height and font. Content changes are passed on to an optional FolderListener. Position and
 * folder name are only stored here for callers.
 */
package com.evrivo.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.widget.TextView;

/**
 * Special adapter for Favorites, cares about folders and part of speech
 *
 */
public final class FavoritesAdapter extends SimpleCursorAdapter {

    /**
     * Read only in bindView, so a change shows once rows are rebound.
     */
    private boolean foldersVisible;
    private FolderListener folderListener;
    private String folderName;
    private int position;
    private Context context;
    
    public FavoritesAdapter(Context context, Cursor c, String[] from, int[] to) {
        super(context, R.layout.favorites_item, c, from, to);
        this.context = context;
    }
    
    public final void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }
    
    public final void setPosition(int position) {
        this.position = position;
    }
    
    public final void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        
        // Both branches below set the alignment rule explicitly because recycled row views keep
        // the rule from their previous binding.
        View folderIndicator = view.findViewById(R.id.folder);
        View text2 = view.findViewById(R.id.text2);
    
        // used for hiding partSpeech TextView if it's empty
        final String partSpeech = cursor.getString(cursor.getColumnIndex("partSpeech"));
        // TextUtils.isEmpty treats a null column value like an empty string.
        if (!TextUtils.isEmpty(partSpeech)) {
            text2.setVisibility(View.VISIBLE);
                // disabling word alignment to the right
                View word = view.findViewById(R.id.text1);
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams)word.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                word.setLayoutParams(layoutParams);
        } else  {
            text2.setVisibility(View.GONE);
            // re-enabling word alignment to the right
            View word = view.findViewById(R.id.text1);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams)word.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            word.setLayoutParams(layoutParams);
        }
        
        // folder:
        if (foldersVisible) {
            // The has_child column counts as true only when it holds exactly 1.
            boolean hasChild = cursor.getInt(cursor.getColumnIndex("has_child")) == 1;
            folderIndicator.setVisibility(hasChild ? View.VISIBLE : View.GONE);

        } else {
            folderIndicator.setVisibility(View.GONE);
        }
        
        // Applied on every bind, so the current value also reaches recycled rows.
        float textSize = AppHelper.getLineHeight();

        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setTextSize(textSize);

        textView = (TextView) view.findViewById(R.id.text2);
        textView.setTextSize(textSize);
    }
    
    public final boolean isFoldersVisible() {
        return foldersVisible;
    }
    
    public final String getFolderName() {
        return folderName;
    }
    
    public final int getPosition() {
        return position;
    }
 
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        TextView textView = (TextView) view.findViewById(R.id.text1);
        // Fonts are set once per created view, unlike text size, which bindView sets on each bind;
        // the adapter's own context is used, not the one passed in.
        textView.setTypeface(AppHelper.getFont(this.context));
        textView = (TextView) view.findViewById(R.id.text2);
        textView.setTypeface(AppHelper.getFont(this.context));
        return view;
    }
    
    @Override
    protected final void onContentChanged() {
        // The listener runs after the base class has handled the change, and only when one is set.
        super.onContentChanged();
        if (folderListener != null) {
            folderListener.onFolderContentChanged();
        }
    }
    
    public final void setFoldersVisible(boolean foldersVisible) {
        this.foldersVisible = foldersVisible;
    }
}
