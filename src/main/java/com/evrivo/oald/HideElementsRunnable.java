/*
 * Runnable that re-applies the activity's own hideElements flag through setHideElements;
 * TranslateJsBridge posts it to the activity's handler.
 */
package com.evrivo.oald;

final class HideElementsRunnable implements Runnable {
    private TranslateJsBridge bridge;

    HideElementsRunnable(TranslateJsBridge translateJsBridge) {
        this.bridge = translateJsBridge;
    }

    @Override
    public final void run() {
        this.bridge.activity.setHideElements(this.bridge.activity.hideElements);
    }
}
