/*
 * Cancel handler for a dialog shown over TranslateStrActivity: it closes the dialog, puts the
 * saved selection back as the current one and clears the text view's visible selection.
 */
package com.evrivo.oald;

import android.content.DialogInterface;
import android.text.Selection;
import android.text.Spannable;

final class SelectionCancelListener implements DialogInterface.OnCancelListener {
    private TranslateStrActivity activity;

    SelectionCancelListener(TranslateStrActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.activity.currentSelection = this.activity.savedSelection;
        // The cast assumes the text view holds Spannable text.
        Selection.removeSelection((Spannable) this.activity.textView.getText());
    }
}
