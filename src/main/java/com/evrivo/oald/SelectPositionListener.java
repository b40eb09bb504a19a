package com.evrivo.oald;

import com.evrivo.core.OnStringSelectedListener;

final class SelectPositionListener implements OnStringSelectedListener {

    private DictionaryActivity activity;

    SelectPositionListener(DictionaryActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects the given word in the word list, if it is found there.
     */
    @Override
    public final void onStringSelected(String previousWord) {
        // A null word leaves the list untouched; -1 from getScrollIndex means no match, so
        // nothing is selected.
        if (previousWord != null) {
            final int defWordIndex = activity.getWordList().getScrollIndex(previousWord);
            if (defWordIndex != -1) {
                activity.listView.setSelection(defWordIndex);
            }
        }
    }

}
