/*
 * Dialog button handler that, whatever button was pressed, re-runs the tab activity's setup by
 * calling init(false).
 */
package com.evrivo.oald;

import android.content.DialogInterface;

final class ActivityReinitListener implements DialogInterface.OnClickListener {
    private OALDTabActivity activity;

    ActivityReinitListener(OALDTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.init(false);
    }
}
