/*
 * Callback run after a string is selected that scrolls the dictionary list back to a saved
 * position and then clears it, so a saved position is applied at most once.
 */
package com.evrivo.oald;

import com.evrivo.core.OnStringSelectedListener;
import com.evrivo.oald.settings.SettingsActivity;

final class RestorePositionListener implements OnStringSelectedListener {

    private DictionaryActivity activity;

    RestorePositionListener(DictionaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStringSelected(String query) {
        // Restoring is skipped only when instant search is on and searchMode is 1; otherwise the
        // saved index and top offset are applied.
        if (!SettingsActivity.isInstantSearch(activity.getApplicationContext())
                || activity.searchMode != 1) {
            if (activity.savedPosition != null) {
                activity.listView.setSelectionFromTop(activity.savedPosition.getIndex(),
                        activity.savedPosition.getTop());
                activity.savedPosition = null;
            }
        }
    }

}
