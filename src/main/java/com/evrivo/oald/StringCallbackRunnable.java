/*
 * Runnable that hands its text field to the listener when run; text is assigned before it runs and
 * passed on as is, even if null.
 */
package com.evrivo.oald;

import com.evrivo.core.OnStringSelectedListener;

final class StringCallbackRunnable implements Runnable {
    private OnStringSelectedListener callback;

    String text;

    public StringCallbackRunnable(OnStringSelectedListener callback) {
        this.callback = callback;
    }

     public final void run() {
         callback.onStringSelected(text);
    }

}
