/*
 * Tests start-up paths and device-level behaviour. The launcher intent routes by the stored
 * purchase state: with nothing bought it goes to the catalogue, whose Try entry leads to a home
 * with the five-word demo dictionary, and with a recorded purchase it goes through registration to
 * a home with the ten-word full dictionary. The other two tests check the storage folder lookup
 * when that folder has become a plain file, and the install id on a platform that hides hardware
 * ids.
 */
package com.evrivo.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.evrivo.device.DeviceIdentifier;
import com.evrivo.oald.billing.PurchaseLevel;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.torvibex.container.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenStartTest {
    /**
     * An explicit launcher intent that names EvriVoTabActivity in the app's package, as a launcher
     * would send it.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN)
            .setClassName("com.oxford.oald.common.gp", EvriVoTabActivity.class.getName());

    /** Nothing bought: the launcher opens the catalogue, whose "Try" opens the home with the demo dictionary. */
    @Test
    public void tryOpensHomeWithDemoDictionary() throws Exception {
        Host.prepare();
        Host.start(LAUNCHER);
        Activity catalog = Host.start(Host.nextStarted());
        assertEquals(CatalogActivity.class, catalog.getClass());
        ListView products = Host.find(catalog.getWindow().getDecorView(), ListView.class);
        // The catalogue's last row is the Try entry.
        Host.click(products, products.getCount() - 1);
        OALDTabActivity home = Host.start(Host.nextStarted());
        // The home has finished loading once it has a current tab tag.
        Host.waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
        assertEquals(MainTab.dictionary.name(), home.getTabHost().getCurrentTabTag());
        Activity dictionary = Host.screen(Host.openTab(home, MainTab.dictionary));
        assertEquals("apple\nbanana\ncat\ndog\nfruit\n", Host.text(((DictionaryActivity) dictionary).listView));
    }

    /** A purchase recorded: the launcher goes through registration to the home with the full dictionary. */
    @Test
    public void boughtOpensHomeWithFullDictionary() throws Exception {
        Host.prepare();
        // A recorded FULL purchase makes the launcher route to registration instead of the
        // catalogue.
        PurchaseStateStore.saveState(RuntimeEnvironment.getApplication(), PurchaseLevel.FULL);
        Host.start(LAUNCHER);
        Intent registration = Host.nextStarted();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        Host.start(registration);
        OALDTabActivity home = Host.start(Host.nextStarted());
        Host.waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
        DictionaryActivity dictionary = (DictionaryActivity) Host.screen(Host.openTab(home, MainTab.dictionary));
        assertEquals(10, dictionary.listView.getCount());
    }

    /** The app's storage folder is a file (storage taken away): no folder, at once. */
    @Test
    public void storageThatIsNoFolderGivesNone() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The first lookup runs while the folder is still a directory.
        LaunchApplication.getStorageDir();
        dir.delete();
        dir.createNewFile();
        // The second lookup runs in a daemon thread under a FutureTask. If it hangs, the get fails
        // after five seconds instead of blocking the test, and the daemon thread does not keep the
        // JVM alive.
        FutureTask<File> storage = new FutureTask<File>(LaunchApplication::getStorageDir);
        Thread thread = new Thread(storage);
        thread.setDaemon(true);
        thread.start();
        // null means no storage folder is given.
        assertNull(storage.get(5, TimeUnit.SECONDS));
    }

    /**
     * The id the app sends to its servers, on a platform that gives no phone id and the one Wi-Fi address it
     * gives every app: not the id of that address, which every such device would share.
     */
    @Test
    public void installIdIsNotTheSharedWifiAddressId() throws Exception {
        // The static uuid field is cleared, so the call below starts without a value left from
        // earlier.
        ReflectionHelpers.setStaticField(DeviceIdentifier.class, "uuid", null);
        // nameUUIDFromBytes gives the name-based UUID of the address string's bytes, and the app's
        // id must differ from it.
        assertNotEquals(UUID.nameUUIDFromBytes("02:00:00:00:00:00".getBytes("utf8")).toString(),
                DeviceIdentifier.getDeviceUuid(RuntimeEnvironment.getApplication()));
    }
}
