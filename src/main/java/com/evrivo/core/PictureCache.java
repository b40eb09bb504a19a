/*
 * Owns a background thread named loader and an in-memory picture map keyed by index.
 * DictionaryManager.post hands sound and translation runnables to post(), so they run one at a
 * time on that thread; PictureLoadHandler fills the map through loadDrawable.
 */
package com.evrivo.core;

import android.graphics.drawable.BitmapDrawable;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PictureCache {

    public PictureCache(DictionaryManager manager) {
        super();
        this.manager = manager;
        cache = new LinkedHashMap();
        HandlerThread thread = new HandlerThread("loader");
        thread.start();
        looper = thread.getLooper();
        loadHandler = new PictureLoadHandler(this, looper);
    }

    public final BitmapDrawable loadDrawable(final int index) {
        BitmapDrawable drawable;
        if (cache.containsKey(index)) {
            drawable = (BitmapDrawable) cache.get(index);
        } else {
            // On a miss the icon comes from the secondary searcher and is not stored here; storing
            // is left to PictureLoadHandler.
            drawable = manager.getSession().getIcon(index);
        }
        return drawable;
    }

    private DictionaryManager manager;

    final Map cache;

    private Looper looper;
    private PictureLoadHandler loadHandler;

    public final void post(Runnable runnable) {
        loadHandler.post(runnable);
    }

    public final void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    public final void close() {
        clearCache();
        // Quitting the looper ends the loader thread, so later posts are not run.
        if (looper != null) looper.quit();
    }
}
