/*
 * Click listener that holds its history screen and forwards each click to showClearConfirmation.
 */
package com.evrivo.oald;

import android.view.View;

/**
 * Asks the owning history screen to confirm clearing the history on click.
 */
final class ClearHistoryClickListener implements View.OnClickListener {
    private HistoryActivity context;

    ClearHistoryClickListener(HistoryActivity context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        context.showClearConfirmation();
    }
}
