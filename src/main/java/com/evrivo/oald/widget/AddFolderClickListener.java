/*
 * Opens the folder-creation flow through the dialog's FolderDialog callback, so setCallback must
 * have been called before any click.
 */
package com.evrivo.oald.widget;

import android.view.View;

final class AddFolderClickListener implements View.OnClickListener {
    private AddFavoritesDialog dialog;

    AddFolderClickListener(AddFavoritesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.callback.showDialog();
    }
}
