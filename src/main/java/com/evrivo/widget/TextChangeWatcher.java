/*
 * Reapplies TextViewHelper.applyText to a text view after each edit, passing its whole current
 * content as a String; the two earlier callbacks are left empty.
 */
package com.evrivo.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrivo.oald.util.TextViewHelper;

final class TextChangeWatcher implements TextWatcher {
    
    private android.widget.TextView textView;
    
    TextChangeWatcher(android.widget.TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // s holds the full text after the change, not only the edited part.
        TextViewHelper.applyText(this.textView, s.toString());
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        
    }
    
}
