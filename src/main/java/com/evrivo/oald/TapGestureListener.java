/*
 * Gesture listener that, on a single tap, returns the tab holding the tapped view to its root
 * screen, using the view the target detector last recorded.
 */
package com.evrivo.oald;

import android.view.MotionEvent;

import com.evrivo.core.BaseGestureListener;

final class TapGestureListener extends BaseGestureListener {
    private OALDTabActivity activity;

    TapGestureListener(OALDTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        OALDTabActivity.returnTabToRoot(this.activity,
                getTarget().getCurrentView());
        // Returning false leaves the tap unconsumed.
        return false;
    }
}
