/*
 * Builds a checkable entry from a BaseEntry by copying its id, url, size, version, storage, type,
 * language and fromPreferences; checked starts false and the size counters start at zero.
 */
package com.evrivo.oald;

import com.evrivo.core.loadbase.BaseEntry;

final class CheckableLoadItem extends BaseEntry {
    public boolean checked = false;
    public long downloadedSize;
    public long totalSize;
    public long remainingSize;

    public CheckableLoadItem(BaseEntry item) {
        id = item.id;
        url = item.url;
        size = item.size;
        version = item.version;
        storage = item.storage;
        type = item.type;
        language = item.language;
        fromPreferences = item.fromPreferences;
    }

}
