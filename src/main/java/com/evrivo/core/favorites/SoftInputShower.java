/*
 * Runnable posted by FolderDialog to bring up the soft keyboard for the folder name field once the
 * dialog is showing.
 */
package com.evrivo.core.favorites;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrivo.core.KeyboardHelper;

final class SoftInputShower implements Runnable {
    private EditText text;
    private FolderDialog dialog;

    SoftInputShower(FolderDialog dialog) {
        this.dialog = dialog;
    }

    public final void setEditText(EditText text) {
        this.text = text;
    }

    @Override
    public final void run() {
        // Large and extra-large screens count as tablets, and on those, with a field set,
        // KeyboardHelper shows the keyboard for that field; every other case force-toggles the
        // soft input.
        boolean isTabletSize = (dialog.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if(isTabletSize && text != null) {
            KeyboardHelper keyboardHelper = new KeyboardHelper(dialog.activity);
            keyboardHelper.showKeyboard(text);
        } else {
            InputMethodManager imm = (InputMethodManager)dialog.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
