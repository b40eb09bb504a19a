package com.evrivo.oald;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrivo.core.UrlLauncher;

/**
 * Web links of a help page open in the browser and mailto links in an e-mail app; other pages
 * load in place. A "label" extra jumps to that anchor once the page has loaded.
 */
final class HelpWebViewClient extends WebViewClient {
    private CustomHelpActivity activity;

    HelpWebViewClient(CustomHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:"))
            AboutActivity.sendFeedbackEmail(activity, url, "");
        else if (url.startsWith("http:") || url.startsWith("https:"))
            UrlLauncher.openUrl(activity, url);
        else
            return false;
        return true;
    }

    /**
     * The anchor jump is skipped once the address already ends with it, so it runs once per load.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        String label = activity.getIntent().getStringExtra("label");
        if (!TextUtils.isEmpty(label) && !url.endsWith("#" + label))
            view.loadUrl("javascript:location.href='#" + label + "';");
    }
}
