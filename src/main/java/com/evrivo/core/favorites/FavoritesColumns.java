package com.evrivo.core.favorites;

import android.provider.BaseColumns;

/**
 * Convenience definitions for FavoritesProjection
 *
 */
public interface FavoritesColumns extends BaseColumns {
}
