package com.evrivo.core.favorites;

import android.content.DialogInterface;

/**
 * Cancel only hides the keyboard; the dialog button dismisses the dialog itself.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    private FolderDialog dialog;

    CancelClickListener(FolderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FolderDialog d = this.dialog;
        d.hideKeyboard(d.nameInput);
    }
}
