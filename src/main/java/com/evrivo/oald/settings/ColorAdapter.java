/*
 * List adapter whose rows show no text of their own and are painted with the color of each
 * ColorItem.
 */
package com.evrivo.oald.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.oxford.oald.common.gp.R;

import java.util.List;

final class ColorAdapter extends ArrayAdapter {
    public ColorAdapter(Context context, List list) {
        super(context, R.layout.simple_list_item_single_choice, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Every item must be a ColorItem, or this cast throws.
        row.setBackgroundColor(((ColorItem) getItem(position)).color);
        return row;
    }
}
