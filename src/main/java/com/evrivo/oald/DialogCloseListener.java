/*
 * Dialog button handler whose only effect is to dismiss the dialog that was clicked.
 */
package com.evrivo.oald;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

}
