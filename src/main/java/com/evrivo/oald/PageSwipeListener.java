package com.evrivo.oald;

import com.evrivo.oald.widget.SwitcherListener;

final class PageSwipeListener implements SwitcherListener {
    private TranslateActivity activity;

    private PageSwipeListener(TranslateActivity activity) {
        super();
        this.activity = activity;
    }

    PageSwipeListener(TranslateActivity activity, byte b) {
        this(activity);
    }

    /**
     * The page switches only when access$900 allows it for this direction.
     */
    @Override
    public final void onSwitch(boolean isForward, float scaleFactor) {
        if (TranslateActivity.access$900(this.activity, isForward)) {
            TranslateActivity.access$300(this.activity, isForward, scaleFactor);
            this.activity.switchPage(PageDirection.ofForward(isForward));
        }
    }
}
