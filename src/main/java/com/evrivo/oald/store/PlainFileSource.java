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
     * The data fills the whole plain file, so start and length are both 0.
     */
    @Override
    public final long getStart() {
        return 0;
    }

    @Override
    public final long getLength() {
        return 0;
    }
}
