/*
 * Stores a compound button's new checked state in the CheckableLoadItem held as its tag, then
 * calls updateSelection on the held activity; the tag must be that type.
 */
package com.evrivo.oald;

import android.widget.CompoundButton;

final class ItemToggleListener implements CompoundButton.OnCheckedChangeListener {
    private DownloadSelectedActivity context;

    ItemToggleListener(DownloadSelectedActivity context) {
        this.context = context;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        ((CheckableLoadItem) buttonView.getTag()).checked = isChecked;
        context.updateSelection();
    }

}
