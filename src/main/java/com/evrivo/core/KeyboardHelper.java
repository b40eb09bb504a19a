/*
 * Shows the soft keyboard for an EditText by looking up InputMethodManager.showSoftInput through
 * reflection and invoking it with SHOW_FORCED on the context's input method service. Any exception
 * from the lookup or the call is caught and dropped, so the call then simply has no effect.
 */
package com.evrivo.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens the soft keyboard through reflection
 *
 */

public final class KeyboardHelper {
    private Context context;
    
    public KeyboardHelper(Context context) {
        this.context = context;
        isEditorInfoPresent();
    }

    /**
     * Returns true only when EditorInfo resolves by name.
     */
    private static boolean isEditorInfoPresent() {
        try {
            Class.forName("android.view.inputmethod.EditorInfo");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Show the keyboard
     */
    public final void showKeyboard(EditText view) {
        Object inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input method service the method does nothing.
        if (inputManager != null) {
            try {
                Class managerClass = Class.forName("android.view.inputmethod.InputMethodManager");
                java.lang.reflect.Method showSoftInputMethod = managerClass.getDeclaredMethod(
                        "showSoftInput", View.class, Integer.TYPE);
                showSoftInputMethod.invoke(inputManager, view, InputMethodManager.SHOW_FORCED);
            } catch (Exception ex) {
                // ignored: showing the keyboard is optional
            }
        }
    }
}
