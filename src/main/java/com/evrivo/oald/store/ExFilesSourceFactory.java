/*
 * Factory for expansion-archive sources. It never requires a download, and each createSource call
 * builds a new ExFilesSource, which throws if the archives lack the entry.
 */
package com.evrivo.oald.store;

import android.content.Context;

import com.evrivo.core.loadbase.BaseEntry;

public final class ExFilesSourceFactory extends ContentSourceFactory {

    protected ExFilesSourceFactory(Context context) {
        super(context);
    }

    @Override
    public final ContentSource createSource(BaseEntry entry) {
        return new ExFilesSource(mContext, entry);
    }

    @Override
    public final boolean requiresDownload() {
        return false;
    }
}
