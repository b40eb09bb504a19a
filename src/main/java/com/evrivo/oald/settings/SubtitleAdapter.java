/*
 * Two-line list adapter for SettingItem rows: the title on the first line and the subtitle on the
 * second.
 */
package com.evrivo.oald.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class SubtitleAdapter extends ArrayAdapter {
    public SubtitleAdapter(Context context, List list) {
        // ArrayAdapter fills text1 with each item's toString, which is the title.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Every item must be a SettingItem, or this cast throws.
        SettingItem item = (SettingItem) getItem(position);
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.subtitle);
        return row;
    }
}
