/*
 * Touch listener that records the touched view on the shared detector, feeds the event to it and
 * never consumes the touch.
 */
package com.evrivo.oald;

import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
    private CurrentViewGestureDetector gestureDetector;

    GestureTouchListener(CurrentViewGestureDetector detector) {
        this.gestureDetector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view is set before onTouchEvent, so gesture callbacks fired by this event see this
        // view.
        this.gestureDetector.setCurrentView(v);
        this.gestureDetector.onTouchEvent(event);
        return false;
    }
}
