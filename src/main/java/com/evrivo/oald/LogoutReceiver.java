/*
 * For every broadcast it receives, finishes the held LogoutActivity unless its shouldStayOpen
 * returns true; the intent's action and extras are not checked.
 */
package com.evrivo.oald;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LogoutReceiver extends BroadcastReceiver {
    private LogoutActivity activity;

    LogoutReceiver(LogoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!this.activity.shouldStayOpen()) {
            this.activity.finish();
        }
    }

}
