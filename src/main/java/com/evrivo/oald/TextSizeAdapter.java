/*
 * Array adapter with simple_list_item_1 rows that sets each row's text size to
 * AppHelper.getLineHeight() every time a row is bound, recycled rows included.
 */
package com.evrivo.oald;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrivo.core.AppHelper;

import java.util.List;

final class TextSizeAdapter extends ArrayAdapter {
    public TextSizeAdapter(Context context, List objects) {
        super(context, android.R.layout.simple_list_item_1,
                objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        // The one-argument setTextSize takes the value in scaled pixels (sp).
        text.setTextSize(AppHelper.getLineHeight());
        return view;
    }
}
