package com.evrivo.oald;

import android.app.Activity;
import android.app.Application;

import com.torvibex.exfiles.ExpansionFileManager;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.ExfResourceProvider;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.device.DeviceIdentifier;
import com.evrivo.oald.news.NewsConfigProvider;

import java.io.File;
import java.util.Locale;

public class LaunchApplication extends Application {

    private static LaunchApplication instance = null;

    /**
     * Set by the constructor. getInstance returns null until the application object exists.
     */
    public LaunchApplication() {
        instance = this;
    }

    public static LaunchApplication getInstance() {
        return instance;
    }

    private static File cachedStorageDir = null;

    /**
     * Prefers the external files directory and caches it once it is a directory. A null result,
     * or one that is not a directory, falls back to the cache. A cache that is no longer a
     * directory is dropped and the loop asks once again, so it ends only with a directory or null.
     */
    public static File getStorageDir() {
        File file;
        for (;;) {
            file = instance.getExternalFilesDir(null);
            if (file == null || !file.isDirectory())
                file = cachedStorageDir;
            else
                cachedStorageDir = file;
            if (file == null || file.isDirectory())
                break;
            cachedStorageDir = null;
        }
        return file;
    }

    private DictionaryManager appHolder = new DictionaryManager();

    public final DictionaryManager getAppHolder() {
        return appHolder;
    }

    public final Locale getLocale() {
        return getBaseContext().getResources().getConfiguration().locale;
    }

    public final DictionaryManager getHolderFor(Activity activity) {
        return appHolder.attachActivity(activity);
    }

    /**
     * initialize(true) runs only when the engine is not yet loaded.
     */
    public final DictionaryManager getReadyHolderFor(Activity activity) {
        DictionaryManager holder = getHolderFor(activity);
        if (!holder.isEngineLoaded())
            holder.initialize(true);
        return holder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The package name is set before the manager is initialised.
        BaseLoaderService.initPackageName(this.getPackageName());
        appHolder.init(this);
        ExpansionFileManager.initResources(new ExfResourceProvider(this));
        // Banners and news need their provider in every process, also one not begun by the launcher.
        DeviceIdentifier.remoteClient = new NewsConfigProvider(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // After this, getAppHolder and the holder getters would fail or return null.
        if (appHolder != null) {
            appHolder.close();
            appHolder = null;
        }
    }
}
