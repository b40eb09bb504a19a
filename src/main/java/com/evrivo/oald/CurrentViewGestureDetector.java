/*
 * Gesture detector that also remembers which view the latest touch came from, so gesture callbacks
 * can ask for it through getCurrentView.
 */
package com.evrivo.oald;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;

public final class CurrentViewGestureDetector extends GestureDetector {
    /**
     * GestureTouchListener sets this before each event it forwards.
     */
    private View currentView;

    public CurrentViewGestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }

    public void setCurrentView(View view) {
        this.currentView = view;
    }

    public View getCurrentView() {
        return this.currentView;
    }
}
