/*
 * Scroll listener on the word list that acts only on changes of scroll state.
 */
package com.evrivo.oald;

import android.widget.AbsListView;

/**
 * Hides the keyboard when the user starts scrolling the word list.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {
    private DictionaryActivity activity;

    ListScrollListener(DictionaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a touch drag counts; a fling or settling to idle leaves the keyboard as it is.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
            activity.hideKeyboard(activity.searchEdit);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
