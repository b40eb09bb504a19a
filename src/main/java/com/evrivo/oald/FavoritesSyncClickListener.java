/*
 * On any click, calls sync on the activity's favoritesController, which must already be set when
 * the click arrives.
 */
package com.evrivo.oald;

import android.view.View;

final class FavoritesSyncClickListener implements View.OnClickListener {
    private ModernFavoritesActivity context;
    
    FavoritesSyncClickListener(ModernFavoritesActivity context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        context.favoritesController.sync();
    }
}
