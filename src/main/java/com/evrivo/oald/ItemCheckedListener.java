/*
 * Copies a compound button's new state into the CheckableLoadItem stored as its tag, then asks
 * DownloadSelectedActivity to recompute the selection; the tag must be that type.
 */
package com.evrivo.oald;

import android.widget.CompoundButton;

final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private DownloadSelectedActivity context;
    
    ItemCheckedListener(DownloadSelectedActivity context) {
        this.context = context;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        ((CheckableLoadItem) buttonView.getTag()).checked = isChecked;
        context.updateSelection();
    }

}
