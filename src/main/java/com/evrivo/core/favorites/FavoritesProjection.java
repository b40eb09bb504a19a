package com.evrivo.core.favorites;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Column projection of the old favorites table.
 */
public final class FavoritesProjection implements FavoritesColumns {

    /**
     * Projection map used to select columns from the database
     */
    static Map projectionMap = new HashMap<String, String>();

    static {
        Uri.parse("content://com.oxford.oald.common.gp/favorites");
        // _id is qualified with the table name and aliased back to _id, so the column keeps its
        // usual name.
        projectionMap.put(_ID, "favorites_items._id as _id");
        // readOldFavorites reads word, part and language through this map.
        projectionMap.put("word", "word");
        projectionMap.put("part", "part");
        projectionMap.put("language", "language");
        projectionMap.put("time", "time");
    }
}
