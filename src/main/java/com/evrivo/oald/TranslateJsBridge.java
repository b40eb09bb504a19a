/*
 * JavaScript bridge that lets the translate page report whether it has hideable elements.
 */
package com.evrivo.oald;

import android.webkit.JavascriptInterface;

final class TranslateJsBridge {
    final TranslateActivity activity;

    TranslateJsBridge(TranslateActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void hasHideElements(String hasElements) {
        // Only the exact string "true" sets the flag; posting to the handler moves the UI update
        // off the JavaScript bridge thread.
        this.activity.hideElements = hasElements.equals("true");
        this.activity.handler.post(new HideElementsRunnable(this));
    }
}
