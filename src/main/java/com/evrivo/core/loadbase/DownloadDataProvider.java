/*
 * Turns the entries reported by BaseLoader into DownloadData records and returns those whose id is
 * in a requested list. The records are built on the first call that finds cachedData null or empty
 * and are kept for later calls. After that, each call only filters the cache.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class DownloadDataProvider {
    private Context mContext;

    //Simple cache for data;
    private List cachedData;

    public DownloadDataProvider(Context context) {
        mContext = context;
    }

    /**
     *
     * @param list список идентификаторов баз данных которые нужно получить
     * @param shouldSave флаг, передаваемый в BaseLoader.getInstance
     * @return Список объектов DownloadData по переданным идентификаторам
     */
    public final List getDataForNames(List list, boolean shouldSave) {

        // The shouldSave flag reaches BaseLoader only on this rebuild path; a call served from a
        // non-empty cache ignores it.
        if (cachedData == null || cachedData.isEmpty()) {
            cachedData = new ArrayList(6);
            List all = BaseLoader.getInstance(mContext, shouldSave).getEntries();
            for (Object entry : all) {
                BaseEntry bEntry = (BaseEntry) entry;
                // Entries with a null or empty id are skipped, so every cached record has an id
                // that can match a request.
                if (TextUtils.isEmpty(bEntry.id)) {
                    continue;
                }
                DownloadData data = new DownloadData();
                data.id = bEntry.id;
                data.mTotalLength = bEntry.size;
                data.type = bEntry.type;
                data.url = bEntry.url;
                data.filePath = BaseLoader.getEntryPath(mContext, bEntry);
                data.mFileName = BaseLoader.getEntryPath(mContext, bEntry, StorageType.TMP);
                // Already downloaded bytes: the temp file, else the final file
                data.downloadedLength = BaseLoader.getFileSize(data.mFileName);
                if (data.downloadedLength == 0L) {
                    data.downloadedLength = BaseLoader.getFileSize(data.filePath);
                }
                cachedData.add(data);
            }
        }

        // Results follow the cache's order, not the order of the requested list; requested ids
        // with no record are simply absent.
        List result = new ArrayList(6);
        for (Object aCachedData : cachedData) {
            DownloadData download = (DownloadData) aCachedData;
            if (list.contains(download.id)) {
                result.add(download);
            }
        }

        return result;
    }
}
