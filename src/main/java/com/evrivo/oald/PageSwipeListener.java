/*
 * Swipe listener for the translate pager: on a swipe it checks whether a page exists in that
 * direction, then slides the current page out and switches to the next one.
 */
package com.evrivo.oald;

import com.evrivo.oald.widget.SwitcherListener;

final class PageSwipeListener implements SwitcherListener {
    private TranslateActivity activity;

    PageSwipeListener(TranslateActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The page switches only when hasPageTowards allows it for this direction.
     */
    @Override
    public final void onSwitch(boolean isForward, float distance) {
        if (TranslateActivity.hasPageTowards(this.activity, isForward)) {
            // The slide-out runs before switchPage and uses the swipe distance reported by the
            // switcher.
            TranslateActivity.slideOutPage(this.activity, isForward, distance);
            this.activity.switchPage(PageDirection.ofForward(isForward));
        }
    }
}
