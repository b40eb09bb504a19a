/*
 * Serves a WebView's script. color and background return CSS rgba strings that the constructor
 * builds once, and translate posts a selected word with its style name to the main thread.
 * translateSelection turns that pair into a dict: URL from the current session's index, the
 * style's language and the word with separators removed, then gives it to the owner's handleUrl.
 */
package com.evrivo.translation;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.android.vending.expansion.zipfile.a;
import com.evrivo.core.AppHelper;
import com.evrivo.core.HelpPageLoader;

public class JavaScriptEvrivo
    {
    	private TranslateImpl owner;
    	private Handler mainHandler;

    	private final String colorCss;
    	private final String backgroundCss;

    	public JavaScriptEvrivo(TranslateImpl translateImpl, Context context)
    	{
    		owner = translateImpl;
    		// translate can return to the script at once because its work is queued on this
    		// main-looper handler.
    		mainHandler = new Handler(context.getMainLooper());
    		colorCss = toJsRgbaColor(AppHelper.getHighlightColor(context));
    		backgroundCss = toJsRgbaColor(HelpPageLoader.getThemeColor(translateImpl.activity));
    	}

    	/**
    	 * Alpha is lowered by 40 before scaling. 0xFF336699 gives rgba(51,102,153,0.84313726), and
    	 * alpha below 40 gives a negative value.
    	 */
    	private String toJsRgbaColor(int value)
    	{
			return "rgba(" + Integer.toString((value >>> 16) & 0xff)
			+ "," + Integer.toString((value >>> 8) & 0xff)
			+ "," + Integer.toString(value & 0xff)
			+ "," + Float.toString(((value >>> 24) - 40) / 255f) + ")";
    	}

    	final void translateSelection(String selection, String style){

			// The first character of the style name is dropped: "s3" gives style index 3.
			int styleIndex = Integer.parseInt(style.substring(1));
			// language code of the referenced style
			String languageCode = String.valueOf(AppHelper.swapByteOrder(
					((SldStyleInfo) owner.core.getCurrentSession().getStyleInfo().get(styleIndex)).getLanguage()));

			// process spaces
			StringBuffer sb = new StringBuffer();
			// Separator characters are removed, so "ice cream" is looked up as "icecream".
			for (int i = 0; i < selection.length(); i++) {
				if (!a.isSeparator(selection.charAt(i)))
					sb.append(selection.charAt(i));
			}

			// handleUrl decodes the fragment, so any '+' or '%' sequence in the selection is
			// decoded too.
			String url = "dict:/" + owner.core.getCurrentSession().getCurrentIndex() + "?lang=" + languageCode + "#" + sb.toString();

			// Example: index 2, language 7 and selection "ice cream" give dict:/2?lang=7#icecream.
			owner.handleUrl(owner.activity, url);
    	}

    	@JavascriptInterface
    	public String background()
    	{
    		// Built in the constructor, so a theme change afterwards is seen only by a new
    		// instance.
    		return backgroundCss;
    	}

    	@JavascriptInterface
    	public String color()
    	{
    		return colorCss;
    	}

    	/**
    	 * The script's load notice is accepted and ignored.
    	 */
    	@JavascriptInterface
    	public void onload()
    	{
    	}

    	@JavascriptInterface
    	public void translate(final String token, final String style)
    	{
    		// This will be called on JavaScript thread,
    		// so switch to UI, will be async
    		mainHandler.post(new TranslateRunnable(this, token, style));
    	}

}
