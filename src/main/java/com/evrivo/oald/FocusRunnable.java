/*
 * Runnable that gives input focus to the web view held by the translate activity's pager.
 */
package com.evrivo.oald;

final class FocusRunnable implements Runnable {
    private TranslateActivity activity;

    FocusRunnable(TranslateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.pager.getWebView().requestFocus();
    }
}
