/*
 * Runs the action button of a LoadBase screen as a small state machine keyed on buttonAction; any
 * value other than 2, 3 or 4 makes a click do nothing.
 */
package com.evrivo.oald;

import android.view.View;

final class LoadButtonClickListener implements View.OnClickListener {
    private LoadBase loadActivity;

    LoadButtonClickListener(LoadBase loadActivity) {
        this.loadActivity = loadActivity;
    }

    @Override
    public final void onClick(View v) {
        // 2: close the screen, 3: stop loading and offer closing, 4: stop and restart loading
        switch (loadActivity.buttonAction) {
        case 2:
            loadActivity.finish();
            // Reset to 1 so that a further click while the screen closes does nothing.
            loadActivity.buttonAction = 1;
            break;
        case 3:
            LoadBase.stopLoading(loadActivity);
            loadActivity.actionButton
                    .setText(loadActivity.finishLabel);
            loadActivity.buttonAction = 2;
            break;
        case 4:
            LoadBase.stopLoading(loadActivity);
            loadActivity.restartLoading();
            break;
        }
    }
}
