/*
 * Feeds every touch on a view to a GestureDetector and returns false, so the view's own touch
 * handling still runs.
 */
package com.evrivo.core;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class TouchForwarder implements View.OnTouchListener {

    private GestureDetector detector;
    
    TouchForwarder(GestureDetector detector) {
        this.detector = detector;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event); 
        return false;
    }
}
