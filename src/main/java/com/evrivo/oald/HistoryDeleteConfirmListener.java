/*
 * Dismisses the confirmation dialog on every button, and clears the held HistoryActivity's history
 * only when the positive button was pressed.
 */
package com.evrivo.oald;

import android.content.DialogInterface;

final class HistoryDeleteConfirmListener implements DialogInterface.OnClickListener {
    private HistoryActivity context;

    HistoryDeleteConfirmListener(HistoryActivity context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            context.clearHistory();
            break;
        }
    }
}
