/*
 * Robolectric tests of app start. The home screen must open the dictionary and show its tab, and
 * the download screen must open when external storage is removed. The dictionary must open without
 * morphology, settings must come back after a save and load, and a closed manager must load again.
 * The first test also switches the purchase state to demo and back, checking that runInitTask
 * reloads the other base: ten words for the full edition, five for the demo.
 */
package com.evrivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.evrivo.oald.DownloadSelectedActivity;
import com.evrivo.oald.Host;
import com.evrivo.oald.LaunchApplication;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.oxford.oald.common.gp.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * App start: LaunchApplication.onCreate has run DictionaryManager.init; the home screen's runInitTask opens the
 * dictionary in the background and its handler gets message 200, which builds the tabs; a change of edition
 * makes the next init load the other base.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {
    @Test
    public void startOpensTheDictionaryAndSendsReady() throws Exception {
        Host.prepare();
        PurchaseStateStore.setDisabled(false);
        LaunchApplication app = (LaunchApplication) RuntimeEnvironment.getApplication();
        OALDTabActivity home = Host.start(new Intent(app, OALDTabActivity.class));
        // The tab host has no current tag until the ready message has built the tabs, so this
        // waits for it.
        Host.waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
        assertEquals("dictionary", home.getTabHost().getCurrentTabTag());
        DictionaryManager manager = app.getAppHolder();
        assertTrue(manager.isEngineLoaded());
        assertTrue(AppSettings.isNativeMorphology());
        // the full edition's base: ten words
        assertEquals(10, manager.getCurrentSession().getCount());

        // the catalogue's "Try" switches to demo: the next init loads the demo base again
        PurchaseStateStore.setDisabled(true);
        boolean[] ready = {false};
        // The callback returns true, meaning handled, only for message 200; any other message goes
        // on to the handler's own handling.
        manager.runInitTask(new Handler(Looper.getMainLooper(), m -> ready[0] = m.what == 200), false);
        Host.waitFor(() -> ready[0]);
        // The full edition is restored before the assertion, so a failing count does not leave
        // demo mode set.
        PurchaseStateStore.setDisabled(false);
        assertEquals(5, manager.getCurrentSession().getCount());
    }

    @Test
    public void withoutItsStorageTheDownloadScreenOpens() throws Exception {
        Host.prepare();
        // With storage removed, the home screen must start the download screen instead of loading
        // the engine.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LaunchApplication app = (LaunchApplication) RuntimeEnvironment.getApplication();
        OALDTabActivity home = Host.start(new Intent(app, OALDTabActivity.class));
        // The download screen is started for a result, and this waits until that start is
        // recorded.
        Host.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent download = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DownloadSelectedActivity.class.getName(), download.getComponent().getClassName());
        assertFalse(app.getAppHolder().isEngineLoaded());
        // No tab was built, because the ready message never came.
        assertEquals(null, home.getTabHost().getCurrentTabTag());
    }

    /** Morphology is optional: the dictionary opens without the morphology library and in an edition without it. */
    @Test
    public void theDictionaryOpensWithoutMorphology() throws Exception {
        Host.prepare();
        Context app = RuntimeEnvironment.getApplication();
        DictionaryLoader loader = new DictionaryLoader(app);
        // The loader acts as if the morphology library had failed to load; opening must still
        // report ERROR_NO.
        AppSettings.setMorphologyLibraryLoaded(false); // its library did not load
        assertEquals(LoadResult.ERROR_NO, loader.openDictionary());
        // Restored at once, so the edition check below runs with the library counted as loaded.
        AppSettings.setMorphologyLibraryLoaded(true);

        Resources res = app.getResources();
        // These resources return an empty string for the two morphology id strings and pass every
        // other id to the real resources, so they act as an edition without morphology.
        Resources noIds = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.shdd_morph_id1 || id == R.string.shdd_morph_id2 ? "" : res.getString(id);
            }
        };
        // The wrapper hands the altered resources to the loader and leaves the rest of the
        // application context as it is.
        DictionaryLoader edition = new DictionaryLoader(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return noIds;
            }
        });
        assertEquals(LoadResult.ERROR_NO, edition.openDictionary());
        // The base still opens with all ten words.
        assertEquals(10, edition.getEngine().openFirstDictionary().getCount());
    }

    /** What saveSettings wrote comes back at the next start (a new process: the settings start unset). */
    @Test
    public void savedSettingsComeBackAtTheNextStart() throws Exception {
        SharedPreferences prefs = AppHelper.getSettingsPrefs(RuntimeEnvironment.getApplication());
        AppSettings.setSoundBase(true);
        AppSettings.saveSettings(prefs);
        // Only the in-memory value changes; the stored value is still true.
        AppSettings.setSoundBase(false);
        AppSettings.loadSettings(prefs);
        // Saving again after the load would write false if loadSettings had not brought back the
        // stored true.
        AppSettings.saveSettings(prefs);
        assertTrue(prefs.getBoolean("SoundBase", false));
    }

    /** After close() the next initialize() loads the dictionary again, and background work runs. */
    @Test
    public void aClosedManagerLoadsAgain() throws Exception {
        DictionaryManager manager = CoreArticleTest.engine();
        // close() unloads the engine, as checked next.
        manager.close();
        assertFalse(manager.isEngineLoaded());
        // initialize(false) reports success with true.
        assertTrue(manager.initialize(false));
        CountDownLatch ran = new CountDownLatch(1);
        // post() must still run work after the reload; the latch waits up to five seconds for it.
        manager.post(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
