/*
 * Shows a help file in a WebView, named by the launching intent's "helpFileName" extra, and
 * optionally jumps to an anchor given by its "label" extra. The file is resolved and loaded on
 * every resume.
 */
package com.evrivo.oald;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.HelpPageLoader;

public class CustomHelpActivity extends ThemeActivity
{
	private WebView webView;
	public Context mContext;
	private HelpPageLoader helper;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_activity);
		mContext = this;

		webView = (WebView)findViewById(R.id.translate_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new HelpWebViewClient(this));
		
		helper = new HelpPageLoader(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		String label = getIntent().getStringExtra("label");
		String helpFileName = getIntent().getStringExtra("helpFileName");
		String location = helper.resolveHelpFile(helpFileName, "");
		
		// A label becomes a script for the loader, so "intro" yields "location.href='#intro';".
		// Without a label, the stored label is cleared so the anchor from a previous resume is not
		// reused.
		if (!TextUtils.isEmpty(label))
		{
			label = "location.href='#" + label + "';";
			helper.setLabel(label);
		}
		else
		{
			helper.setLabel(null);
		}
		
		helper.loadPage(webView, location);
	}
}
