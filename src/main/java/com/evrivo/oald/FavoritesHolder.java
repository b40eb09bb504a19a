package com.evrivo.oald;

/**
 * Holds a reference to the favorites activity for code that needs it.
 */
public final class FavoritesHolder {
    final ModernFavoritesActivity activity;

    FavoritesHolder(ModernFavoritesActivity activity) {
        this.activity = activity;
    }

    /**
     * There is no sync server; the screen is brought in line with the local favourites store.
     */
    void sync() {
        ModernFavoritesActivity.refreshFavorites(activity);
    }
}
