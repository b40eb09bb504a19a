package com.evrivo.core.favorites;

import android.net.Uri;

/**
 * URIs for history; the raw one sits below the top-level history path.
 */
public final class HistoryUris implements FavoritesColumns {
    /**
     * The content URI for the top-level history authority.
     */
    public static final Uri historyUri = Uri.parse("content://com.oxford.oald.common.gp/history");
    /**
     * The content URI for raw history access.
     */
    public static final Uri historyRawUri = Uri.parse("content://com.oxford.oald.common.gp/history/raw");
}
