/*
 * On any click, calls the static ModernFavoritesActivity.refreshFavorites with the held activity;
 * the clicked view is ignored.
 */
package com.evrivo.oald;

import android.view.View;

final class FavoritesClickListener implements View.OnClickListener {
    private ModernFavoritesActivity context;

    FavoritesClickListener(ModernFavoritesActivity context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        ModernFavoritesActivity.refreshFavorites(context);
    }
}
