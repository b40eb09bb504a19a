/*
 * Exercises the expansion-file download flow with ExfBuild as the Resources shadow. Each test
 * declares the main file's version and size, and any files on storage, before it starts a screen.
 * The flow begins at the home tab activity, which finishes and opens the select screen when its
 * file is missing. The select screen checks storage and starts the download screen and service.
 * The download screen then shows the service's state or the result of the file check.
 * Host.nextStarted, Host.text and Host.waitFor read started Intents and screen text and wait for
 * background work.
 */
package com.torvibex.exfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.evrivo.oald.Host;
import com.evrivo.oald.OALDTabActivity;
import com.google.android.vending.expansion.downloader.Helpers;
import com.oxford.oald.common.gp.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExfBuild.class)
public class ExfDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void startFillsTheRegistryWithTheAppsResources() {
        // Every enum constant must map to an id of the right resource type. A wrong type fails
        // with the constant's name, and a constant with no entry fails when its null id is
        // unboxed.
        for (DownloadString id : DownloadString.values())
            assertEquals(id.name(), "string", app.getResources().getResourceTypeName(ResourceRegistry.stringIds.get(id)));
        for (DownloadViewId id : DownloadViewId.values())
            assertEquals(id.name(), "id", app.getResources().getResourceTypeName(ResourceRegistry.viewIds.get(id)));
        for (ExfActivityId id : ExfActivityId.values())
            assertEquals(id.name(), "layout", app.getResources().getResourceTypeName(ResourceRegistry.layoutIds.get(id)));
        for (IconResource id : IconResource.values())
            assertEquals(id.name(), "drawable", app.getResources().getResourceTypeName(ResourceRegistry.iconIds.get(id)));
        assertEquals(app.getString(R.string.shdd_lvl_key), ExFilesDownloaderService.publicKey);
    }

    @Test
    public void homeWithoutItsExpansionFileOpensTheSelectScreen() throws Exception {
        // The dictionary is in the expansion file, not among the assets.
        ExfBuild.declare(3, 1000);
        ExfBuild.values.put(R.string.shdd_id_dictionary_part1, "OBB1");
        // A file for the older version 2 and a partial download (.tmp) for the declared version 3
        // are placed before the home screen starts.
        File old = saved(Helpers.getExpansionAPKFileName(app, true, 2));
        File partial = saved(Helpers.getExpansionAPKFileName(app, true, 3) + ".tmp");
        OALDTabActivity home = Host.start(new Intent(app, OALDTabActivity.class));
        // The home screen finishes by itself once it finds the file missing, so the test waits for
        // that before it checks what was started.
        Host.waitFor(home::isFinishing);
        assertTrue(home.isFinishing());
        assertEquals(ExFilesSelectActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // Once the download is done, the complete Intent leads back to the home screen.
        assertEquals(OALDTabActivity.class.getName(), ExFilesDownloaderActivity.getCompleteIntent(app).getComponent().getClassName());
        // The file of an older version goes, the download of this one stays.
        assertFalse(old.exists());
        assertTrue(partial.exists());
    }

    @Test
    public void selectScreenShowsSizesAndStorageAndStartsTheDownload() throws Exception {
        // 3 << 20 bytes is 3 MiB, shown as 3.00 MB. The 1 << 20 byte partial file below is shown
        // as 1.00 MB downloaded.
        ExfBuild.declare(3, 3 << 20);
        // A download stopped at a third
        Files.write(saved(Helpers.getExpansionAPKFileName(app, true, 3) + ".tmp").toPath(), new byte[1 << 20]);
        // The arguments are blockCount 16384, freeBlocks 8192 and availableBlocks 4096. With the
        // shadow's 4096-byte blocks that gives 64 MB in total and 16 MB available, and the
        // available figure is the one shown as free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16384, 8192, 4096);
        Activity select = Host.start(new Intent(app, ExFilesSelectActivity.class));
        String screen = Host.text(select.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Dictionary database (3.00 MB)\nSize: 3.00 MB / 1.00 MB\n"));
        assertTrue(screen, screen.contains("SD card (free 16.00 MB of 64.00 MB)"));

        select.findViewById(R.id.btn_forward).performClick();
        // Forward first asks about the mobile network. Only accepting that prompt starts the
        // download screen and finishes the select screen.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Host.text(prompt.getWindow().getDecorView()).contains("mobile network"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent download = Host.nextStarted();
        assertEquals(ExFilesDownloaderActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(102, download.getIntExtra("INITIAL_CONNECTION_TYPE", 0));
        assertTrue(select.isFinishing());
        assertTrue(ExFilesDownloaderService.isDownloadInProgress(app));
    }

    @Test
    public void selectScreenWithoutStorageDoesNotStart() throws Exception {
        // With storage unmounted the storage row is left out, and Forward only shows a toast, so
        // no prompt dialog is ever created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ExfBuild.declare(3, 1000);
        Activity select = Host.start(new Intent(app, ExFilesSelectActivity.class));
        assertFalse(Host.text(select.getWindow().getDecorView()).contains("SD card"));
        select.findViewById(R.id.btn_forward).performClick();
        assertEquals("Storage is not available.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadScreenShowsTheRefusedLicenceAndPausesAndResumes() throws Exception {
        ExfBuild.declare(3, 1000);
        // The service is created and bound before the screen starts, so the screen's bind reaches
        // this instance.
        ServiceController<ExFilesDownloaderService> service = ExfBuild.service();
        ExFilesDownloaderActivity screen = Host.start(new Intent(app, ExFilesDownloaderActivity.class));
        // Android starts the service the screen asks for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ExFilesDownloaderService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the screen's startService, so the test passes the recorded
        // Intent to onStartCommand itself, with flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
        Host.idle();
        assertEquals("Failed: licence check failed.\nDownload stopped\nResume\n", shown(screen));

        TextView button = screen.findViewById(R.id.pauseButton);
        button.performClick();
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the OK button's listener, before the service answers
        // Between OK and the service's answer the button reads Stop, and pressing it again pauses
        // the download.
        assertEquals("Stop", button.getText().toString());
        button.performClick();
        Host.idle();
        assertEquals("Download paused. Tap Resume.\nDownload stopped\nResume\n", shown(screen));
    }

    @Test
    public void presentFileIsCheckedAndTheCallerResumes() throws Exception {
        // This zip is complete and its entries are sound. The in-progress flag is set before the
        // manager opens the download screen, so that clearing the flag can be checked afterwards.
        ExfBuild.install(3, "DICT.sdc", "words".getBytes(), "PICS.dat", new byte[300000]);
        ExFilesDownloaderService.setDownloadInProgress(app, true);
        // The manager is given the Intent to return to. The download screen it starts checks the
        // file and, when the check passes, finishes and starts that Intent.
        new ExpansionFileManager(app).startDownloadActivity(new Intent(app, OALDTabActivity.class));
        ExfBuild.service();
        Activity screen = Host.start(Host.nextStarted());
        Host.waitFor(screen::isFinishing);
        assertEquals(OALDTabActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertFalse(ExFilesDownloaderService.isDownloadInProgress(app));
    }

    @Test
    public void fileFailingItsCrcIsRemovedWithItsMessage() throws Exception {
        File obb = ExfBuild.install(3, "DICT.sdc", "words".getBytes());
        byte[] data = Files.readAllBytes(obb.toPath());
        // A local zip header is 30 bytes followed by the name, and this entry has no extra field,
        // so the offset is the first data byte. Flipping one bit keeps the size but breaks the
        // CRC.
        data[30 + "DICT.sdc".length()] ^= 1;
        Files.write(obb.toPath(), data);
        ExfBuild.service();
        ExFilesDownloaderActivity screen = Host.start(new Intent(app, ExFilesDownloaderActivity.class));
        // The check runs in the background, so the test waits until the file has been deleted.
        Host.waitFor(() -> !obb.exists());
        assertFalse(obb.exists());
        // and no download state: the service bound to a screen that checks files has none to send
        assertEquals("File check failed.\nCancel\n", shown(screen));
        // After a failed check the button reads Cancel, and pressing it closes the screen.
        screen.findViewById(R.id.pauseButton).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A file in the expansion files' folder. */
    private File saved(String name) throws Exception {
        // The parent folders are made first. createNewFile leaves an existing file as it is, and a
        // new file is empty.
        File file = new File(Helpers.generateSaveFileName(app, name));
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** What the download screen shows below its title. */
    private String shown(Activity screen) {
        // Skips the app name and the newline after it, which come first in the screen's text.
        return Host.text(screen.getWindow().getDecorView()).substring(app.getString(R.string.app_name).length() + 1);
    }
}
