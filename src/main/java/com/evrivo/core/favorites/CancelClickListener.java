/*
 * Hides the soft keyboard of the folder dialog's name field when the dialog's negative button is
 * pressed.
 */
package com.evrivo.core.favorites;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private FolderDialog folderDialog;

    CancelClickListener(FolderDialog folderDialog) {
        this.folderDialog = folderDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        folderDialog.hideKeyboard(folderDialog.nameInput);
    }
}
