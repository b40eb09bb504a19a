/*
 * Adapts a WordSearcher's current results to list rows. The count and items come straight from the
 * searcher, and getView reuses row views with a ViewHolder in their tag. The static bindWordItem
 * fills a holder, and SearchCursorAdapter and SectionedWordAdapter call it as well. Item ids are
 * simply positions.
 */
package com.evrivo.core.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.WordItem;
import com.evrivo.core.WordSearcher;

/**
 * Serves search results of a dictionary
 *
 */

public class WordListAdapter extends BaseAdapter {
    
    public Context context;
    protected WordSearcher dictionary;
    public LayoutInflater inflater;

    public WordListAdapter(Context context, WordSearcher dictionary) {
        this.context = context;
        this.dictionary = dictionary;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Works on recycled holders, so every view's size and visibility is reset before the item's
     * fields decide what to show.
     */
    public static void bindWordItem(ViewHolder holder, WordItem item) {
        final float lineHeight = AppHelper.getLineHeight();

        holder.primaryView.setTextSize(lineHeight);
        holder.secondaryView.setTextSize(lineHeight);
        holder.tertiaryView.setTextSize(lineHeight);
        holder.quaternaryView.setTextSize(lineHeight);

        holder.primaryView.setText(item.getKey());

        // Without this reset, a row would keep the secondary or pronunciation views of the item it
        // showed before.
        holder.secondaryView.setVisibility(View.GONE);
        holder.tertiaryView.setVisibility(View.GONE);
        holder.quaternaryView.setVisibility(View.GONE);

        // A display form takes the primary line, with the key moved to the third view and any
        // pronunciation to the fourth. Otherwise the key stays primary and the pronunciation goes
        // in the second view.
        if (item.getDisplay() != null) {
            holder.tertiaryView.setVisibility(View.VISIBLE);
            holder.primaryView.setText(item.getDisplay());
            holder.tertiaryView.setText(item.getKey());
            if (item.getPronunciation() != null) {
                holder.quaternaryView.setVisibility(View.VISIBLE);
                holder.quaternaryView.setText(item.getPronunciation());
            }
        } else {
            // A word of "*" shows the key in italics over its whole length.
            if (item.getWord() != null && item.getWord().equals("*")) {
                SpannableString text = new SpannableString(item.getKey());
                text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
                holder.primaryView.setText(text);
            }
            
            if (item.getPronunciation() != null) {
                holder.secondaryView.setVisibility(View.VISIBLE);
                holder.secondaryView.setText(item.getPronunciation());
            }
        }
    }
    
    /**
     * The searcher decides the size, so the list follows its last search.
     */
    public int getCount() {
        return dictionary.getCount();
    }

    public Object getItem(int position) {
        // Reads from whichever dictionary the searcher has selected; SectionedWordAdapter relies
        // on this by selecting one first.
        return dictionary.getItemAt(null, position, false);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        
        if (view == null) {
            view = inflater.inflate(R.layout.list_dict_item, null);
            holder =
                    new ViewHolder(this.context, (TextView)view.findViewById(R.id.text1),
                            (TextView)view.findViewById(R.id.text2),(TextView)view.findViewById(R.id.text3),(TextView)view.findViewById(R.id.text4));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        bindWordItem(holder, (WordItem)getItem(position));

        return view;
    }
}
