package com.evrivo.oald;

import com.evrivo.core.SearchActionListener;

/**
 * Reruns the search in the owning dictionary screen when a search action fires.
 */
final class DictionaryRefreshListener implements SearchActionListener {
    private DictionaryActivity context;
    
    DictionaryRefreshListener(DictionaryActivity context) {
        this.context = context;
    }

    
    @Override
    public final void onSearchAction() {
        context.openTypedWord();
    }

}
