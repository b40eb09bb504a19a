/*
 * Handles the list's footer row by passing folder -1 to addFavorite, which calls the store and
 * then dismisses.
 */
package com.evrivo.oald.widget;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private AddFavoritesDialog dialog;

    CancelClickListener(AddFavoritesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.addFavorite(-1L);
    }
}
