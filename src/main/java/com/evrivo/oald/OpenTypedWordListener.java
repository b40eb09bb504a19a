/*
 * Forwards a search action to DictionaryActivity.openTypedWord on the activity given at
 * construction.
 */
package com.evrivo.oald;

import com.evrivo.core.SearchActionListener;

/**
 * Opens the typed word in the owning dictionary screen when a search action fires.
 */
final class OpenTypedWordListener implements SearchActionListener {
    private DictionaryActivity context;
    
    OpenTypedWordListener(DictionaryActivity context) {
        this.context = context;
    }

    
    @Override
    public final void onSearchAction() {
        context.openTypedWord();
    }

}
