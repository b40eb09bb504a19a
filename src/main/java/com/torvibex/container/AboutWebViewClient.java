/*
 * Intercepts link clicks in the About page's WebView. Links with the http scheme open through
 * UrlLauncher. For mailto links, a subject is built from the fragment's loader and passed along
 * with the URL, and every other scheme falls back to the default WebView handling.
 */
package com.torvibex.container;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrivo.core.UrlLauncher;

final class AboutWebViewClient extends WebViewClient
{
    private AboutFragment aboutFragment;

    AboutWebViewClient(AboutFragment aboutFragment)
    {
        this.aboutFragment = aboutFragment;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        String scheme = Uri.parse(url).getScheme();
        // Returning true tells the WebView that the load was handled here, so the http and mailto
        // branches keep the page from navigating away.
        boolean result = true;
        if (scheme.equals("http"))
        {
            UrlLauncher.openUrl(aboutFragment.getActivity(), url);
        }
        else if (scheme.equals("mailto"))
        {
            String subject = aboutFragment.loader.getEmailSubject(aboutFragment.getActivity());
            com.android.vending.expansion.zipfile.a.a(aboutFragment.getActivity(), new String[]{url}, subject, "");
        }
        else
        {
            result = super.shouldOverrideUrlLoading(view, url);
        }

        return result;
    }
}
