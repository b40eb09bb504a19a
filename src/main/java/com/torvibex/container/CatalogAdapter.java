/*
 * Renders catalog rows for CatalogFragment's list. Each Product gets its icon, a badge when the
 * catalog marks it new, an HTML-formatted name and a price line. It reads
 * ProductCatalog.getInstance, so the catalog must already have been built with getOrCreate before
 * the list draws.
 */
package com.torvibex.container;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;

import java.util.List;

final class CatalogAdapter extends ArrayAdapter {
    private LayoutInflater mInflater;
    private CatalogFragment catalogFragment;

    CatalogAdapter(CatalogFragment catalog, Context context, List list) {
        super(context, R.layout.catalog_item, list);
        this.mInflater = catalog.getActivity().getLayoutInflater();
        this.catalogFragment = catalog;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and every view is set again below, so a reused row keeps nothing from
        // its previous product.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.catalog_item, parent, false);
        }

        Product task = (Product) this.getItem(position);
        Resources resource = this.catalogFragment.getResources();
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(task.getIconResourceId(resource, this.getContext().getPackageName()));
        ImageView newBadge = (ImageView) convertView.findViewById(R.id.mnew);
        // INVISIBLE keeps the badge's space in the row whether or not it is shown.
        newBadge.setVisibility(ProductCatalog.getInstance().isNew(task) ? View.VISIBLE : View.INVISIBLE);
        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        nameView.setText(Html.fromHtml(task.getName()));
        TextView priceView = (TextView) convertView.findViewById(R.id.price);
        String text;
        // Unavailable products show the try_ text and purchased ones the bought text. Others show
        // the saved store price, or the not-bought text when no price has been saved yet.
        if (task.isAvailable()) {
            if (PurchaseStatus.isPurchased(this.getContext(), task)) {
                priceView.setText(this.catalogFragment.getString(R.string.in_app_buyed));
            } else {
                text = PurchaseStatus.getPrice(this.getContext(), task);
                priceView.setText(text == null ? this.catalogFragment.getString(R.string.in_app_not_buyed) : text);
            }
        } else {
            priceView.setText(R.string.try_);
        }

        if (this.catalogFragment.getResources().getBoolean(R.bool.has_two_panes)) {
            // Italic for the item currently checked in the two-pane list.
            nameView.setTypeface(null, this.catalogFragment.listView.getCheckedItemPosition() == position ? Typeface.ITALIC : Typeface.NORMAL);
        }

        return convertView;
    }
}
