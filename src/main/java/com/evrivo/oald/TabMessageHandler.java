/*
 * Handler for the tab activity that reacts only to message code 200, by calling onEngineReady;
 * every other code is ignored.
 */
package com.evrivo.oald;

import android.os.Handler;
import android.os.Message;

final class TabMessageHandler extends Handler {
    private OALDTabActivity activity;

    TabMessageHandler(OALDTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 200:
                OALDTabActivity.onEngineReady(this.activity);
            default:
        }
    }
}
