/*
 * Forwards the keyboard's Go action from a text field to a SearchActionListener;
 * SearchBoxController installs it through setActionListener.
 */
package com.evrivo.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionAdapter implements TextView.OnEditorActionListener {

    private SearchActionListener listener;
    
    EditorActionAdapter(SearchActionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions, or a null listener, return false so the text view keeps its default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_GO && listener != null) {
            listener.onSearchAction();
            return true;
        } else {
            return false;
        }
    }
}
