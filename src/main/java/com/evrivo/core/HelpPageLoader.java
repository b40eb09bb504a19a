/*
 * Loads HTML help pages from the app's assets into a WebView. It also supplies small helpers for
 * the help screens: the about name, the installed version, an email subject, and a colour theme
 * read from default shared preferences. A page name is localized by adding the device language's
 * three-letter ISO code, as in apphelp-eng.html, and the plain name is used when no such asset is
 * listed. The load task reads through readAssetHtml, which caches the text in contentBuffer. On
 * the UI thread it then loads the text into the view stored by loadPage and writes the label
 * stored by setLabel.
 */
package com.evrivo.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public final class HelpPageLoader
{
	Context		mContext;
	/**
	 * Stays null until readAssetHtml first runs, and from then on holds the text of the first page
	 * read.
	 */
	StringBuilder		contentBuffer;

	String				label;

	WebView				helpView;

	public HelpPageLoader(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Reads the asset line by line and appends the lines without their line breaks, so the page
	 * arrives as one long line. The text is read only on the first call. Later calls return the
	 * same buffer whatever name they pass.
	 */
	final StringBuilder readAssetHtml(final String htmlName) throws IOException
	{
		if (contentBuffer == null)
		{
			contentBuffer = new StringBuilder();

			InputStream is = mContext.getAssets().open(htmlName);

			// The stream is decoded as UTF-8. Closing the reader in finally also closes the
			// wrapped asset stream.
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));

			try
			{
				for (String text = br.readLine(); text != null; text = br.readLine())
					contentBuffer.append(text);
			}
			finally
			{
				br.close();
			}
		}
		return contentBuffer;
	}

	/**
	 * Chooses between two string resources by AppHelper.isPaidBuild for this context.
	 */
	final String getAboutName()
	{
		return AppHelper.isPaidBuild(mContext)
				? mContext.getString(R.string.about_name_oald)
				: mContext.getString(R.string.about_name_oald_institutional);
	}

	/**
	 * Returns the versionName of this app's own package. It returns null when the package manager
	 * cannot find the package, and the exception is only printed.
	 */
	final String getVersion()
	{
		String version = null;
		try
		{
			final PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Maps the stored index to a Theme by ordinal. An index outside the enum's range throws, and
	 * the catch turns that, like any other failure, into THEME_WHITE.
	 */
	public static Theme getTheme(final Context context)
    {
		Theme theme;
		try
        {
            theme = Theme.values()[getThemeIndex(context)];
            
        }
        catch (Exception e)
        {
            theme = Theme.THEME_WHITE;
        }
		return theme;
	}

	/**
	 * Reads the int preference key_theme, giving 1 when it was never stored. The index is not
	 * range-checked here; getTheme handles that.
	 */
	public static int getThemeIndex(final Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_theme", 1);
    }
	
	/**
	 * Resolves the current theme's colour from resources. Any theme other than sepia gets the
	 * white colour.
	 */
	public static int getThemeColor(final Context context)
	{
		Resources resources=context.getResources();
		int result;
	      switch (getTheme(context))
	        {
	            case THEME_WHITE:
	                result = resources.getColor(R.color.color_theme_white);
	                break;
	            case THEME_SEPIA:
	                result = resources.getColor(R.color.color_theme_sepia);
	                break;
	            default:
	                result = resources.getColor(R.color.color_theme_white);
	                break;
	        }
        return result;
	}

    /**
     * Calls setTheme for white or sepia and leaves the context's theme as it was for any other
     * value. On an Activity, setTheme generally has to run before the content view is inflated to
     * take effect.
     */
    public static void applyTheme(final Context context)
    {
        switch (getTheme(context))
        {
            case THEME_WHITE:
                context.setTheme(R.style.Theme_White);
                break;
            case THEME_SEPIA:
                context.setTheme(R.style.Theme_Sepia);
                break;
        }
    }

    /**
     * The load task shows this text in the activity's R.id.text view after the page loads, so it
     * must be set before loading finishes.
     */
    public final void setLabel(String text)
    {
        label = text;
    }

    /**
     * Reading happens on a background thread and the result is shown later on the UI thread, so
     * this call returns before the page is loaded. The page's placeholders are filled in first.
     */
    public final void loadPage(WebView webView, String assetPath)
    {
         // The load task's onPostExecute writes into this view, and a later call replaces it.
         helpView = webView;

        new HelpPageLoadTask(this).execute(new String[]{assetPath});
    }

    /**
     * True for local pages (file: URLs, the assets included), which open in the help view itself.
     */
    public final boolean shouldOverrideUrlLoading(String url)
    {
        return url.startsWith("file:");
    }
    
    /**
     * Returns a bare file name, never the folder. It returns prefix-xxx.html when that localized
     * file is listed in htmlFolder (or in the asset root when the folder is null or empty), and
     * prefix.html otherwise. Example: prefix help with an English locale checks for help-eng.html
     * and falls back to help.html. A null prefix gives apphelp.html on the fallback path.
     */
    public final String resolveHelpFile(String prefix, String htmlFolder)
    {
    	String result = null;
    	try
        {
    		String assetPath = null;
    		
			Configuration config = mContext.getResources().getConfiguration ();    		
			String language = config.locale.getISO3Language ();
			String localizedHtmlName = String.format( prefix + "-%s.html", language);
			
			if (TextUtils.isEmpty(htmlFolder))
			{
				assetPath = "";
			}
			else
			{
				assetPath = htmlFolder;
			}
			
			if (Arrays.asList(mContext.getResources().getAssets().list(assetPath)).contains(localizedHtmlName))
			{
				result = localizedHtmlName;
			}
		}
        catch (Exception e)
		{
			e.printStackTrace ();
		}
        
        // Result is still null here when the localized file is absent or anything above threw.
        if (result == null)
        	result = prefix == null ? "apphelp.html" : prefix + ".html";
        
        return result;
    }
    
    /**
     * Replaces the $[VERSION_NUMBER] token in the build-specific subject with the value from
     * getVersion.
     */
    public final String getEmailSubject(final Context context)
    {
        final boolean isPaidBuild = AppHelper.isPaidBuild(context);
        String text = isPaidBuild
                      ? context.getString(R.string.email_subject_oald)
                      : context.getString(R.string.email_subject_oald_institutional);
        return text.replace("$[VERSION_NUMBER]", getVersion());
    }

    /**
     * Reads a page off the UI thread, trying the localized name first and the given path second.
     * Both reads go through readAssetHtml's single cached buffer.
     */
    private class LocalizedPageLoadTask extends AsyncTask<String, Integer, String>
    {

        @Override
        protected String doInBackground(String... args)
        {
            String page = null;
            String assetPath = args[0];
            Configuration config;
            String language, html;
            try {
                AssetManager am = mContext.getResources().getAssets(); 
            	// Turns apphelp.html into the pattern apphelp-%s.html, and then into
            	// apphelp-eng.html for an English locale. The localized name is looked for only in
            	// the asset root, so a path that includes a folder never matches and falls through
            	// to the plain read.
            	String form = assetPath.replaceFirst(".html", "-%s.html");
                config = mContext.getResources().getConfiguration ();    		
                language = config.locale.getISO3Language ();
                
                if(am != null){
                	html = String.format(form, language);
                    if(Arrays.asList(am.list("")).contains(html)){
                    	page = readAssetHtml(html).toString();
                    	return page;
                    }
                }
    		}
            catch (Exception e) {
    			e.printStackTrace ();
    		}
            // Plain read of the path as given. The page stays null if this read also fails.
            try{
				page = readAssetHtml(assetPath).toString();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
            return page;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Loads the HTML string directly, declared as UTF-8, with no base URL and no history
            // URL.
            helpView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);

            // Before Honeycomb the initial zoom is fixed at 100 percent. Later versions keep the
            // WebView default.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
            	helpView.setInitialScale(100);
            }

            // The label is looked up in the activity's layout, so mContext must be an Activity
            // whose layout contains R.id.text.
            if (label != null)
            {
                final TextView labelView = (TextView) ((Activity) mContext).findViewById(R.id.text);
                labelView.setText(label);
            }
        }
    }

}
