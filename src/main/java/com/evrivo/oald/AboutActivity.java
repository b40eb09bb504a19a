/*
 * Shows the About page in a WebView with JavaScript enabled, loading a language-specific HTML file
 * through HelpPageLoader each time the activity resumes. Links that the loader accepts stay in the
 * WebView, mailto links open a send-mail intent, and all other links go to UrlLauncher.
 */
package com.evrivo.oald;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.HelpPageLoader;
import com.evrivo.core.StoreType;
import com.evrivo.core.UrlLauncher;
import com.evrivo.oald.settings.SettingBaseActivity;

public class AboutActivity extends SettingBaseActivity
{
	private WebView webView;
	HelpPageLoader helper;

	/**
	 * Picks the page by the configured locale's language: "ru" gives "about-ru.html", and anything
	 * else gives "about.html".
	 */
	public static String getAboutPageName(Context context)
	{
		Configuration configuration = context.getResources().getConfiguration();
		StoreType.usesExternalBrowser();
		if (configuration.locale.getLanguage().equals("ru")) 
		{
			return "about-ru.html";
		}

		return "about.html";
	}
	public static void sendFeedbackEmail(Context context, String mailTo, String mailSubject)
	{
	    // Strips the seven-character "mailto:" prefix, so "mailto:x" becomes "x", because
	    // EXTRA_EMAIL expects bare addresses.
	    if(mailTo.startsWith("mailto:")) 
		{
	        mailTo = mailTo.substring(7);
	    }
	    Intent mailer = new Intent(Intent.ACTION_SEND);
	    mailer.setType("plain/text");
	    mailer.putExtra(Intent.EXTRA_EMAIL, new String[] {mailTo});
	    mailer.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
	    context.startActivity(mailer);
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_activity);
		setTitle(R.string.shdd_about);
		
		webView = (WebView)findViewById(R.id.translate_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AboutWebViewClient());
		
		// helper is only used from onResume, which always follows onCreate, so it is set before
		// the first page load.
		helper = new HelpPageLoader(this);
	}

	private class AboutWebViewClient extends WebViewClient
	{
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{

			// When the loader accepts the url, it is loaded here. Every branch returns true, so
			// the WebView never falls back to loading a url on its own.
			boolean showInWebView = helper.shouldOverrideUrlLoading(url);

			if (showInWebView)
			{
				view.loadUrl(url);
				return showInWebView;
			}

		    if(url.startsWith("mailto:")) 
			{
				sendFeedbackEmail(AboutActivity.this,url,"");
		        return true;
		    } else {
				UrlLauncher.openUrl(AboutActivity.this, url);
			}
			
			return true;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		String page = getAboutPageName(this);
		helper.loadPage(webView, page);
	}
}
