/*
 * Touch listener that passes each touch to the string activity's gesture detector and reports the
 * touch as consumed exactly when the detector handles it.
 */
package com.evrivo.oald;

import android.view.MotionEvent;
import android.view.View;

final class StrGestureTouchListener implements View.OnTouchListener {
    private TranslateStrActivity activity;

    StrGestureTouchListener(TranslateStrActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return this.activity.gestureDetector.onTouchEvent(event);
    }
}
