package com.evrivo.core.adapter;

/**
 * Favorites folder listener
 *
 */

public interface FolderListener {

    /**
     * If content changed.
     */
    public void onFolderContentChanged();
}
