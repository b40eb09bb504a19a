/*
 * Links page loads in the translation WebView to the TranslateImpl state. When a dictionary page
 * finishes loading, the current word is recorded, added to history and reported to the callback.
 * Link clicks go to impl.handleUrl unless the activity is busy. impl.activity must be a
 * TranslateProgressActivity because two methods cast it.
 */
package com.evrivo.translation;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrivo.core.AppSettings;
import com.evrivo.core.WordItem;
import com.evrivo.oald.TranslateProgressActivity;

final class TranslateWebViewClient extends WebViewClient {
    private TranslateImpl impl;

    /**
     * Constructor
     *
     * @param impl translation view
     */
    TranslateWebViewClient(TranslateImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        if (url.startsWith("app://dict.translation/") || url.startsWith(impl.baseUrl)) {
            final WordItem currentWord = AppSettings.getCurrentWord();
            // The first word shown is kept as the item; later pages change only the override item.
            if (impl.currentItem == null) {
                impl.currentItem = currentWord;
                AppSettings.setPendingWord(impl.currentItem);
            }
            impl.setOverrideItem(currentWord);

            // A word is added to history only at position 0, when it is visible and not reached
            // through history navigation, so going back does not add it again.
            if (currentWord != null && impl.position == 0 && !currentWord.isHidden() && !((TranslateProgressActivity) impl.activity).isHistoryNavigation()) {
                impl.addToHistory(currentWord);
            }

            if (impl.callback != null) {
                impl.callback.onWordSelected(currentWord);
            }
        }
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (impl.callback != null) {
            impl.callback.onLoadFailed();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        TranslateProgressActivity activity = (TranslateProgressActivity) impl.activity;
        if (activity.isBusy()) {
            // Returning true makes the WebView drop the navigation, so links clicked while busy
            // are ignored rather than queued.
            return true;
        } else {
            return impl.handleUrl(activity, url);
        }
    }
}
