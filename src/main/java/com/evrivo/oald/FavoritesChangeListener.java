/*
 * Forwards each folder-content change callback straight to update on the held
 * ModernFavoritesActivity, with no filtering or batching.
 */
package com.evrivo.oald;

import com.evrivo.core.adapter.FolderListener;

/**
 * Refreshes the favorites screen when folder content changes.
 */
final class FavoritesChangeListener implements FolderListener {
    private ModernFavoritesActivity context;
    
    FavoritesChangeListener(ModernFavoritesActivity context) {
        this.context = context;
    }

    @Override
    public final void onFolderContentChanged() {
        context.update();
    }
}
