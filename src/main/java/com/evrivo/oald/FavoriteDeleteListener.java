/*
 * Confirms deletion of one favorites row: it picks the item or folder URI base from isBookmark,
 * appends the id and deletes through the activity's content resolver.
 */
package com.evrivo.oald;

import android.content.DialogInterface;
import android.net.Uri;

import com.evrivo.core.favorites.FavoritesUris;

final class FavoriteDeleteListener implements DialogInterface.OnClickListener {

    private ModernFavoritesActivity context;
    private boolean isBookmark;
    private int id;

    FavoriteDeleteListener(ModernFavoritesActivity context, boolean isBookmark,
            int id) {
        this.context = context;
        this.isBookmark = isBookmark;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissed for every button. Deletion happens only on the positive one, e.g. id 42 as a
        // bookmark deletes itemUri/42.
        dialog.dismiss();
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // With the flag false the same id is treated as a folder, so id 7 deletes folderUri/7;
            // a wrong flag removes a row from the other table.
            if (this.isBookmark) {
                Uri uri = Uri.withAppendedPath(FavoritesUris.itemUri, String.valueOf(id));
                context.getContentResolver().delete(uri, null, null);
            } else {
                Uri uri = Uri.withAppendedPath(FavoritesUris.folderUri, String.valueOf(id));
                context.getContentResolver().delete(uri, null, null);
            }
            break;
        }
    }

}
