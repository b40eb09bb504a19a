/*
 * Opens a URL with a VIEW intent after normalizeUri strips spaces and characters from code 255 up.
 */
package com.evrivo.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public final class UrlLauncher {
    static {
        new HashMap<String, Integer>().put("Oxford", 7508);
    }

    /**
     * Keeps only characters below 255 that are not spaces, so "a b" becomes "ab" and 'ÿ' (255) is
     * dropped.
     */
    private static Uri normalizeUri(Uri endpoint) {
        String url = endpoint.toString();
        char[] data = new char[url.length()];
        int j = 0;
        for (int i = 0; i < data.length; ++i) {
            if (!(url.charAt(i) < 255 && url.charAt(i) != ' ')) {
                continue;
            }

            data[j] = url.charAt(i);
            ++j;
        }
        return Uri.parse(new String(data, 0, j));
    }

    public static void openUrl(Context context, String url) {
        Uri endpoint = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(normalizeUri(endpoint));
        context.startActivity(i);
    }

}
