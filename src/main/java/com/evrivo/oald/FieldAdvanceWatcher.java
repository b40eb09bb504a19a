/*
 * Text watcher that moves focus to the registration field at a given index once the watched field
 * holds exactly five characters.
 */
package com.evrivo.oald;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class FieldAdvanceWatcher implements TextWatcher {
    private RegistrationBaseActivity activity;
    /**
     * This is the index in editFields of the field to focus next, not the index of the watched
     * field.
     */
    private int index;

    FieldAdvanceWatcher(RegistrationBaseActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only a length of exactly 5 moves focus; any other length leaves focus where it is.
        if (s.length() == 5) {
            ((EditText) this.activity.editFields.get(this.index)).requestFocus();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
