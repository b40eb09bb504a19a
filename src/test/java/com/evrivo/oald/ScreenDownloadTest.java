/*
 * Tests base downloads end to end. The first test starts with external storage removed, so the
 * home finds no bases. It then walks through the selection screen, the Retry dialog and the
 * confirmation, runs BaseLoaderService against a local server that serves the shipped bases, and
 * checks the written file and the dictionary the home loads. The second test feeds a download from
 * a raw socket that never finishes, so the download stays running, then stops it from the progress
 * screen. In both tests the service is driven by hand through Robolectric service controllers.
 */
package com.evrivo.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.core.loadbase.DownloadDataProvider;
import com.oxford.oald.common.gp.R;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenDownloadTest {
    /**
     * The storage was out at start: the home opens the download selection with the missing word and morphology bases
     * and their sizes; left without a download, the home offers Retry, which opens it again while the storage is out.
     * Once the storage is back, the selection's button downloads the bases from the server and the home loads the
     * dictionary.
     */
    @Test
    public void missingBasesOpenTheDownloadSelectionWhichDownloadsThem() throws Exception {
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // The server is stopped in the finally block, so its port is freed even when an assertion
        // fails.
        LocalServer server = Host.serveShipped();
        try {
            // The storage is removed before the home is created, so its startup check finds no
            // bases.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            OALDTabActivity home = Host.home();
            // A one-element array lets the lambda at the waitFor below store the intent, because a
            // lambda may capture only effectively final locals.
            Intent[] selection = {Host.nextStarted()};
            Host.start(selection[0]).finish();
            // Finishing the selection and delivering RESULT_CANCELED stands for the user leaving
            // without a download, which makes the home offer Retry.
            shadowOf(home).receiveResult(selection[0], Activity.RESULT_CANCELED, null);
            AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Dictionary data not found.\nRetry\n", Host.text(retry.getWindow().getDecorView()));
            retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Each nextStarted call consumes the next started intent, so the wait keeps polling
            // until the Retry click has started one and stores it.
            Host.waitFor(() -> (selection[0] = Host.nextStarted()) != null);

            DownloadSelectedActivity screen = Host.start(selection[0]);
            assertEquals("The dictionary data must be downloaded before first use.\nDictionary database (133.0 b)\n"
                    + "Dictionary database (2.7 Kb)\nSize: 2.9 Kb / 2.9 Kb\nDownload\n", Host.text(screen.getWindow().getDecorView()));
            assertTrue(screen.findViewById(R.id.btn_forward).isEnabled());
            // The storage is mounted only after the selection was shown, so the list still
            // reflects the missing bases while the download can now write its files.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            screen.findViewById(R.id.btn_forward).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(Host.text(confirm.getWindow().getDecorView()).contains("Size: 2.9 Kb / 2.9 Kb"));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            // Confirming the download hands the work to the service and closes the selection
            // screen.
            assertTrue(screen.isFinishing());
            ServiceController<BaseLoaderService> service = Host.runService();
            // The service stopping itself marks the end of the download.
            Host.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            BaseEntry words = BaseLoader.getInstance(app, true).findEntryById("DICT");
            // The word base written to storage must match 2839 bytes exactly.
            assertEquals(2839, new File(BaseLoader.getEntryPath(app, words)).length());
            // RESULT_OK tells the home the bases are in place. A current tab tag appears once it
            // has loaded the dictionary.
            shadowOf(home).receiveResult(selection[0], Activity.RESULT_OK, null);
            Host.waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
            DictionaryActivity dictionary = (DictionaryActivity) Host.screen(Host.openTab(home, MainTab.dictionary));
            // The five words are the shipped demo data.
            assertEquals(5, dictionary.listView.getCount());
        } finally {
            server.stop();
        }
    }

    /**
     * While a base download runs (a sound base, as the settings start it, from a server that keeps sending), the
     * progress screen's button asks to stop it, and Stop ends the download.
     */
    @Test
    public void progressScreenStopsTheRunningDownload() throws Exception {
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Closing the socket at the end of the try block also ends the writer thread if it is
        // still blocked.
        try (ServerSocket server = new ServerSocket(8089)) {
            new Thread(() -> {
                try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                    // The declared length of 100000000 bytes is far more than the loop sends at
                    // 1024 bytes every 20 ms, about 50 KB a second, so the download cannot finish
                    // during the test.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000000\r\n\r\n".getBytes("US-ASCII"));
                    while (true) {
                        out.write(new byte[1024]);
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    // the download has stopped
                }
            }).start();
            DownloadSelectedActivity screen = Host.start(new Intent(app, DownloadSelectedActivity.class));
            // Only the entry for the first sound part is put in the list handed to startDownload,
            // as the settings would pass it.
            DownloadSelectedActivity.startDownload(screen, new ArrayList(new DownloadDataProvider(screen)
                    .getDataForNames(Collections.singletonList(screen.getString(R.string.shdd_id_sound_part1)), false)));
            // The intent that startDownload queued is taken from the shadow and delivered as start
            // id 1 to a service built by hand.
            ServiceController<BaseLoaderService> service = Robolectric.buildService(BaseLoaderService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // The progress screen is opened only once the download thread is running.
            Host.waitFor(BaseLoader::isDownloadThreadRunning);

            DownloadProgressActivity progress = Host.start(BaseLoader.createDownloadProgressIntent(app));
            progress.findViewById(R.id.btn_cancel).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Stop the download?\nCancel\nStop\n", Host.text(confirm.getWindow().getDecorView()));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            assertTrue(progress.isFinishing());
            // The Stop click queues another service intent. Delivering it as start id 2 to the
            // same service instance is what ends the thread.
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            Host.waitFor(() -> !BaseLoader.isDownloadThreadRunning());
            assertFalse(BaseLoader.isDownloadThreadRunning());
            // The service must also broadcast ACTION_CANCELLED when the download stops.
            assertTrue(shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> BaseLoaderService.ACTION_CANCELLED.equals(i.getAction())));
        }
    }
}
