/*
 * Web view client that sends every link the page navigates to out to an external viewer through an
 * ACTION_VIEW intent, started from the adapter's activity.
 */
package com.evrivo.oald;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ExternalLinkWebViewClient extends WebViewClient {
    private NewsListAdapter adapter;

    public ExternalLinkWebViewClient(NewsListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        this.adapter.activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Returning true stops the web view from loading the URL itself.
        return true;
    }
}
