package com.evrivo.oald.store;

import android.content.Context;

import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;

public final class PlainFileSource extends ContentSource {

    public PlainFileSource(Context context, BaseEntry entry) {
        super(context, entry);
    }

    @Override
    public final String getFilePath() {
        return BaseLoader.getEntryPath(mContext, entry);
    }

    /**
     * Size and last-modified are not tracked for plain files; both always return 0.
     */
    @Override
    public final long getSize() {
        return 0;
    }

    @Override
    public final long getLastModified() {
        return 0;
    }
}
