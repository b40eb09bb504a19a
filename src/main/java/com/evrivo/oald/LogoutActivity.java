/*
 * Activity that always reports that it should not stay open.
 */
package com.evrivo.oald;

import android.app.Activity;

/**
 * Screen that LogoutReceiver closes. Nothing in the app starts it or sends its broadcast.
 */
public class LogoutActivity extends Activity {
    boolean shouldStayOpen() {
        return false;
    }
}
