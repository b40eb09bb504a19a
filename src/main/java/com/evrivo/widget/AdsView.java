/*
 * Frame for the ad banner. Only the two-argument constructor exists, so the view is meant to be
 * inflated from a layout, not built in code.
 */
package com.evrivo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner area from a layout. Its children ads_layout and banner (an ImageView) are shown or hidden
 * by AdLoadTask, which starts each time the view is attached.
 */
public class AdsView extends FrameLayout {

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new AdLoadTask(this).execute();
    }
}
