/*
 * WebView client for help pages that sends mail and web links out of the page.
 */
package com.evrivo.oald;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrivo.core.UrlLauncher;

/**
 * Web links of a help page open in the browser and mailto links in an e-mail app; other pages
 * load in place.
 */
final class HelpWebViewClient extends WebViewClient {
    private CustomHelpActivity activity;

    HelpWebViewClient(CustomHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the link was handled, so it does not load it, and false
        // lets it load the URL itself. The prefix checks are case-sensitive.
        if (url.startsWith("mailto:"))
            AboutActivity.sendFeedbackEmail(activity, url, "");
        else if (url.startsWith("http:") || url.startsWith("https:"))
            UrlLauncher.openUrl(activity, url);
        else
            return false;
        return true;
    }
}
