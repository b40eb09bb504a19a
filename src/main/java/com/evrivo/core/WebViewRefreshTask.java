package com.evrivo.core;

import android.webkit.WebView;

/**
 * Forced redraw and relayout, posted 300 ms and again 500 ms after refreshWebView.
 */
final class WebViewRefreshTask implements Runnable {
    private WebView wv;

    WebViewRefreshTask(WebView wv) {
        this.wv = wv;
    }

    @Override
    public final void run() {
        wv.invalidate();
        wv.requestLayout();
    }
}
