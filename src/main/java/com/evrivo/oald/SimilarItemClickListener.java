/*
 * Opens the dictionary entry for a tapped row in the similar-words list, passing along that row's
 * sub-index when the activity has an index list.
 */
package com.evrivo.oald;

import android.view.View;
import android.widget.AdapterView;

import com.evrivo.core.AppHelper;

final class SimilarItemClickListener implements AdapterView.OnItemClickListener {
    private SimilarItemsActivity activity;

    SimilarItemClickListener(SimilarItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // With no index list the sub-index is -1; otherwise the entry at the same position is
        // used, so position 2 with indices [0, 4, 1] gives 1.
        int subIndex = this.activity.indices != null ? ((Integer) this.activity.indices.get(position)).intValue() : -1;
        AppHelper.openDictionaryWord(this.activity, (String) this.activity.list.getItemAtPosition(position), subIndex);
    }
}
