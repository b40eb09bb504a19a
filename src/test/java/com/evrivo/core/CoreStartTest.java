package com.evrivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.evrivo.oald.DownloadSelectedActivity;
import com.evrivo.oald.Host;
import com.evrivo.oald.LaunchApplication;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.billing.PurchaseStateStore;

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
        manager.runInitTask(new Handler(Looper.getMainLooper(), m -> ready[0] = m.what == 200), false);
        Host.waitFor(() -> ready[0]);
        PurchaseStateStore.setDisabled(false);
        assertEquals(5, manager.getCurrentSession().getCount());
    }

    @Test
    public void withoutItsStorageTheDownloadScreenOpens() throws Exception {
        Host.prepare();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LaunchApplication app = (LaunchApplication) RuntimeEnvironment.getApplication();
        OALDTabActivity home = Host.start(new Intent(app, OALDTabActivity.class));
        Host.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent download = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DownloadSelectedActivity.class.getName(), download.getComponent().getClassName());
        assertFalse(app.getAppHolder().isEngineLoaded());
        assertEquals(null, home.getTabHost().getCurrentTabTag());
    }
}
