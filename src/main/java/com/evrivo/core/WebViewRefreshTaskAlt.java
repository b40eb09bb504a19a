package com.evrivo.core;

import android.webkit.WebView;

/**
 * Second forced redraw and relayout, posted 500 ms after refreshWebView.
 */
final class WebViewRefreshTaskAlt implements Runnable {
    private WebView wv;

    WebViewRefreshTaskAlt(WebView wv) {
        this.wv = wv;
    }

    @Override
    public final void run() {
        wv.invalidate();
        wv.requestLayout();
    }
}
