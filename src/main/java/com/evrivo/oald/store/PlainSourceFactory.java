/*
 * Factory for plain-file sources; createSource builds a new PlainFileSource for each entry.
 */
package com.evrivo.oald.store;

import android.content.Context;

import com.evrivo.core.AppHelper;
import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.image.ImageCache;
import com.evrivo.oald.billing.PurchaseStateStore;

public final class PlainSourceFactory extends ContentSourceFactory {

    protected PlainSourceFactory(Context context) {
        super(context);
    }

    @Override
    public final ContentSource createSource(BaseEntry entry) {
        return new PlainFileSource(mContext, entry);
    }

    @Override
    public final boolean requiresDownload() {
        // A download is needed when the image cache does not hold all images for the current
        // edition, whose name depends on PurchaseStateStore.isDisabled().
        return !ImageCache.hasAllImages(mContext, AppHelper.getEditionName(PurchaseStateStore.isDisabled()));
    }
}
