/*
 * Content URIs that FavoritesManager uses for raw SQL queries, folder rows and item rows.
 */
package com.evrivo.core.favorites;

import android.net.Uri;

public final class FavoritesUris {
    /**
     * The content URI for raw queries.
     */
    public static final Uri rawUri = Uri.parse("content://com.oxford.oald.common.gp/raw");
    public static final Uri folderUri = Uri.parse("content://com.oxford.oald.common.gp/folder");
    public static final Uri itemUri = Uri.parse("content://com.oxford.oald.common.gp/item");
}
