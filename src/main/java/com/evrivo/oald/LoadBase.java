/*
 * Activity holding a download button's state, with two helpers: one sends the cancel flag to
 * BaseLoaderService, the other reopens the base selection screen.
 */
package com.evrivo.oald;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.evrivo.core.loadbase.BaseLoaderService;

/**
 * Older download screen; only its listeners name it and nothing starts it. buttonAction says what
 * actionButton does: 1 nothing, 2 close, 3 stop and offer to close, 4 stop and start again.
 */
public class LoadBase extends Activity {
    int buttonAction = 1;
    Button actionButton;
    CharSequence finishLabel;

    static void stopLoading(LoadBase activity) {
        activity.startService(new Intent(activity, BaseLoaderService.class).putExtra("cancel", true));
    }

    /**
     * Goes back to choosing the bases to download.
     */
    void restartLoading() {
        startActivity(new Intent(this, DownloadSelectedActivity.class));
        // Finishing makes the selection screen replace this one rather than stack on top of it.
        finish();
    }
}
