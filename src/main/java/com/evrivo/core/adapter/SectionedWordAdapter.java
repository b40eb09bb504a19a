/*
 * Presents several dictionaries' results as one list split into sections, each an IndexItem with a
 * count, a dictionary position and a name. A flat list position is mapped to a section and an
 * offset inside it. getItem then selects that section's dictionary on the shared WordSearcher
 * before reading the entry through WordListAdapter. When no section is selected, offset 0 of each
 * section is a disabled separator row showing the section name.
 */
package com.evrivo.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.WordItem;
import com.evrivo.core.WordSearcher;
import com.evrivo.oald.IndexItem;

import java.util.Iterator;
import java.util.List;

public final class SectionedWordAdapter extends WordListAdapter {

    private List sections;
    /**
     * Sum of all section counts, which includes the separator rows when there is no header.
     */
    private int count = 0;
    /**
     * True when any section is selected; no separator rows are shown then.
     */
    private boolean hasHeader;

    public SectionedWordAdapter(Context context, WordSearcher dictionary, List sections) {
        super(context, dictionary);
        this.sections = sections;
        
        final Iterator i = sections.iterator();
        
        while (i.hasNext()) {
            IndexItem item = (IndexItem) i.next();
            this.count += item.count;
            this.hasHeader |= item.selected;
        }
    }

    /**
     * With counts 3 and 5, position 4 passes the first section, leaving 1, and stops in the
     * second, so the offset is 1.
     */
    private int getSectionOffset(int position) {
        int result = position;
        final Iterator i = sections.iterator();
        
        while (i.hasNext()) {
            IndexItem item = (IndexItem) i.next();
            if (item.count > result) {
                break;
            }
            result -= item.count;
        }
        return result;
    }

    private IndexItem getSectionAt(int position) {
        int offset = position;
        final Iterator i = sections.iterator();
        
        while (i.hasNext()) {
            IndexItem item = (IndexItem) i.next();
            if (item.count > offset) {
                return item;
            }
            offset -= item.count;
        }
        // A position at or past the total count finds no section.
        return null;
    }

    public final int getCount() {
        return count;
    }

    public final Object getItem(int position) {
        IndexItem section = getSectionAt(position);
        // Must come before super.getItem, which reads from whichever dictionary is currently
        // selected.
        this.dictionary.selectDictionary(section.position);
        // Without a header, offset 1 is the first entry, so 1 is subtracted: with counts 3 and 5,
        // position 4 gives entry 0 of the second section.
        return super.getItem(getSectionOffset(position) - (hasHeader ? 0 : 1));
    }

    public final int getItemViewType(int position) {
        return ((getSectionOffset(position) == 0) && !hasHeader) ? 1 : 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        int itemViewType = getItemViewType(position);
        if (view == null) {
            switch (itemViewType) {
                case 0:
                    view = inflater.inflate(R.layout.list_dict_item, null);
                    holder =
                            new ViewHolder(this.context, (TextView) view.findViewById(R.id.text1),
                                    (TextView) view.findViewById(R.id.text2),(TextView) view.findViewById(R.id.text3),(TextView) view.findViewById(R.id.text4));
                    break;
                case 1:
                    view = inflater.inflate(R.layout.list_separator_item, null);
                    holder = new ViewHolder();
                    holder.primaryView = (TextView) view.findViewById(R.id.separator);
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        switch (itemViewType) {
            case 0:
                bindWordItem(holder, (WordItem) this.getItem(position));
                break;
            case 1:
                holder.primaryView.setText(this.getSectionAt(position).name);
                break;
        }
        return view;
    }
    
    public final int getViewTypeCount() {
        return 2;
    }
    
    public final boolean isEnabled(int position) {
        return getSectionOffset(position) != 0 || hasHeader;
    }
}
