package com.evrivo.oald.store;

import android.content.Context;

import com.evrivo.core.loadbase.BaseEntry;

public abstract class ContentSource {

    protected Context mContext;
    protected BaseEntry entry;

    public ContentSource(Context context, BaseEntry entry) {
        mContext = context;
        this.entry = entry;
    }

    /**
     * The entry id serves as the source name; subclasses look files up by it.
     */
    public final String getSourceName() {
        return entry.id;
    }

    public abstract String getFilePath();
    // The data's start offset and length in that file, as the engine's open takes them; 0 and 0
    // read the whole file.
    public abstract long getStart();
    public abstract long getLength();
}
