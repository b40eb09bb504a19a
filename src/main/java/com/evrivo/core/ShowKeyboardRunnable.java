/*
 * Posted by SearchBoxController.showKeyboardDelayed; when run, it asks the owner activity's
 * InputMethodManager to show the soft keyboard for the target field, with no flags.
 */
package com.evrivo.core;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Runnable which shows the keyboard
 *
 */
final class ShowKeyboardRunnable implements Runnable {

    private SearchBoxController owner;
    private EditText target;
    
    ShowKeyboardRunnable(SearchBoxController controller, EditText target) {
        this.owner = controller;
        this.target = target;
    }
    
    @Override
    public final void run() {
        ((InputMethodManager)owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(target, 0);
    }

}
