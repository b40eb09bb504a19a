/*
 * Dialog item handler for a list of words: on a pick it dismisses the dialog, records the chosen
 * word on the activity and starts a search for it.
 */
package com.evrivo.oald;

import android.content.DialogInterface;

import java.util.ArrayList;

final class WordPickListener implements DialogInterface.OnClickListener {

    private TranslateStrActivity activity;
    private ArrayList items;

    WordPickListener(TranslateStrActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // which is the clicked item's position and indexes items directly, so items must follow
        // the dialog's list order.
        activity.selectedWord = (String) items.get(which);
        activity.appHolder.searchWord((String) items.get(which));
    }

}
