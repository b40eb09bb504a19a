/*
 * Layout listener that re-checks the tab activity's tab-bar visibility after every global layout
 * pass.
 */
package com.evrivo.oald;

import android.view.ViewTreeObserver;

final class TabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private OALDTabActivity activity;

    TabLayoutListener(OALDTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        OALDTabActivity.updateTabBarVisibility(this.activity);
    }
}
