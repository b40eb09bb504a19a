/*
 * Supplies the drawable for the img tag that getFavoritesMessage inserts into its HTML.
 * getDrawable ignores the source and returns the favorites icon each time, sized to its intrinsic
 * width and height.
 */
package com.evrivo.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.oxford.oald.common.gp.R;

final class FavoritesImageGetter implements Html.ImageGetter {
    private int iconResId;
    private Context context;

    FavoritesImageGetter(Context context) {
        this.context = context;
        iconResId = R.drawable.ic_add_favorites_bg;
    }

    @Override
    public final Drawable getDrawable(String source) {
        final Drawable d = context.getResources().getDrawable(iconResId);
        //bounds match the image's intrinsic width and height
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }
}
