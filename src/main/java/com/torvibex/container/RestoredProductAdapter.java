/*
 * Lists restored products in RestoredProductsDialog. It reuses the catalog row layout but fills
 * only the icon and the HTML-formatted name.
 */
package com.torvibex.container;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;

import java.util.List;

final class RestoredProductAdapter extends ArrayAdapter {
    private Activity activity;
    private LayoutInflater mInflater;
    private RestoredProductsDialog dialogFragment;

    RestoredProductAdapter(RestoredProductsDialog dialog, Context context, List list) {
        super(context, R.layout.catalog_item, list);
        this.activity = dialog.getActivity();
        this.mInflater = this.activity.getLayoutInflater();
        this.dialogFragment = dialog;
    }

    /**
     * findProduct ignores case, so the uppercased ids from BaseBuyTask and the unchanged ids from
     * BuyFlowHandler both resolve. The lookup needs ProductCatalog.getInstance to be non-null, and
     * the row's badge and price views are left as inflated or recycled.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.catalog_item, parent, false);
        }

        // Items are product ids; look the product up in the catalog.
        Product product = ProductCatalog.getInstance().findProduct((String) this.getItem(position));
        Resources resource = this.activity.getResources();
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(product.getIconResourceId(resource, this.activity.getPackageName()));
        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        nameView.setText(Html.fromHtml(product.getName()));
        return convertView;
    }
}
