/*
 * Chooses how dictionary content is read based on the build's store type and produces
 * ContentSource objects for entries. create returns an expansion-file factory for Google and
 * AppsClub builds that have expansion files and a plain-file factory for the other supported
 * cases. Any other store type throws instead of returning a factory.
 */
package com.evrivo.oald.store;

import android.content.Context;

import com.torvibex.exfiles.ExpansionFileManager;
import com.evrivo.core.StoreType;
import com.evrivo.core.loadbase.BaseEntry;

/**
 * Common factory for creating any content sources
 */
public abstract class ContentSourceFactory {

    protected Context mContext;

    protected ContentSourceFactory(Context context) {
        mContext = context;
    }

    public abstract ContentSource createSource(BaseEntry entry);

    /**
     * Each factory decides whether content must be fetched before sources can be used.
     */
    public abstract boolean requiresDownload();

    public static ContentSourceFactory create(Context context) {


        switch (StoreType.DEFAULT) {
            case GOOGLE_NODRM:
            case APPSCLUB_NODRM:
                if (ExpansionFileManager.hasExpansionFiles(context)) {
                    return new ExFilesSourceFactory(context);
                } else {
                    return new PlainSourceFactory(context);
                }
            case SAMSUNG_NODRM:
                return new PlainSourceFactory(context);
            default:
                // Unsupported store types end in a RuntimeException rather than a null factory.
                throw new RuntimeException("Invalid appstore for customization build. " + StoreType.DEFAULT);
        }
    }

    /**
     * Every store type listed here returns true, and any other store type throws instead of
     * returning false.
     */
    public static boolean supportsNews() {
        switch (StoreType.DEFAULT) {
            case GOOGLE_NODRM:
            case APPSCLUB_NODRM:
            case SAMSUNG_NODRM:
                return true;
        }
        throw new RuntimeException("Invalid appstore : " + StoreType.DEFAULT +
                " Cant check news feature support");
    }
}
