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
    public final void onStringSelected(String query) {
        // A null word leaves the list untouched; -1 from getScrollIndex means no match, so
        // nothing is selected.
        if (query != null) {
            final int wordIndex = activity.getWordList().getScrollIndex(query);
            if (wordIndex != -1) {
                activity.listView.setSelection(wordIndex);
            }
        }
    }

}
