package com.evrivo.oald;

import android.view.View;

/**
 * Refreshes the owning history screen on click.
 */
final class HistoryClickListener implements View.OnClickListener {
    private HistoryActivity context;

    HistoryClickListener(HistoryActivity context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        context.showClearConfirmation();
    }
}
