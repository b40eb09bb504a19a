package com.evrivo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Saves the help page to helper.html in the cache directory
 *
 */
public final class HelpPageStore {

    private Context context;
    
    public HelpPageStore(Context context) {
        this.context = context;
    }
    public static File getHelpFile(Context context) {
        // Must stay the same name that save passes to writeCacheFile.
        return new File(context.getCacheDir(), "helper.html");
    }
    
    /**
     * Stores the help version and saves string to file in cache directory
     * 
     * @param content page content
     */
    public final void save(String content) {
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt("help_version", AppHelper.getVersionCode(context));
        // commit writes synchronously, so the version is stored before the file is written.
        editor.commit();
        
        // Keeps only the text after the marker and one further character, e.g. marker at 10 of
        // length 40 gives substring(51); without the marker the whole page is saved.
        int startIndex = content.indexOf(" style='background-color: transparent;'>");
        if (startIndex != -1) {
            content =
                    content.substring(startIndex + " style='background-color: transparent;'>".length()
                            + 1);
        }
        AppHelper.writeCacheFile(context, content, "helper.html");
    }
}
