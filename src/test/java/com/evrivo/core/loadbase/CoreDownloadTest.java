/*
 * Robolectric tests of downloading a dictionary base. Each test prepares a 20000-byte copy of the
 * bundled DICT.sdc with a CRC written into its header and serves it from a LocalServer on port
 * 8089. It starts BaseLoaderService as the download screen does and reads the result from the
 * broadcasts that a receiver collects. The cases are a full download, an empty leftover partial
 * file, a corrupted file, a missing file, no network, and a cancel followed by a resumed run.
 */
package com.evrivo.core.loadbase;

import static com.evrivo.core.loadbase.BaseLoaderService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.evrivo.oald.DownloadSelectedActivity;
import com.evrivo.oald.Host;
import com.oxford.oald.common.gp.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base download: the download screen's start intent runs BaseLoaderService, whose DownloadThread fetches the
 * base from the local replacement server, checks its CRC and reports through broadcasts and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The receiver fills this list in arrival order, and download() empties it before each run.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private LocalServer server;
    /**
     * mFileName is the partial file a run writes, and filePath is the finished base.
     */
    private DownloadData base;
    /**
     * The exact bytes the server hands out, which the finished file must match.
     */
    private byte[] served;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        IntentFilter filter = new IntentFilter();
        // All five actions are collected, so the tests can check order as well as outcome.
        for (String action : new String[] {ACTION_PROGRESS, ACTION_COMPLETED, ACTION_FAILED, ACTION_CANCELLED, ACTION_BASES_CHANGED})
            filter.addAction(action);
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // a base of 20 KB (several progress steps) whose header carries the CRC of the file
        try (InputStream in = app.getAssets().open("base/DICT.sdc")) {
            // copyOf truncates or pads with zeros to exactly 20000 bytes.
            served = Arrays.copyOf(in.readAllBytes(), 20000);
        }
        // Bytes 12 to 15 are zeroed first, so the CRC is computed over the file with its own CRC
        // field set to zero.
        Arrays.fill(served, 12, 16, (byte) 0);
        CRC32 crc = new CRC32();
        crc.update(served);
        for (int i = 0; i < 4; i++)
            served[12 + i] = (byte) (crc.getValue() >> 8 * i);
        base = (DownloadData) new DownloadDataProvider(app).getDataForNames(Arrays.asList("DICT"), false).get(0);
        // Any partial file left by an earlier run is removed, so each test starts without one.
        new File(base.mFileName).delete();
        // The server is created here but started by each test, so a test can choose when answers
        // begin.
        server = new LocalServer(8089, folder.getRoot());
        serve(served);
    }

    @After
    public void tearDown() {
        // The server is null if setUp failed before creating it.
        if (server != null)
            server.stop();
        new File(base.filePath).delete();
    }

    private void serve(byte[] data) throws Exception {
        // The server serves the file from the path bases/DICT.sdc under the temporary root.
        File file = new File(folder.getRoot(), "bases/DICT.sdc");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** Starts the download as the download screen does; returns the running service. */
    private BaseLoaderService download() {
        broadcasts.clear();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // startDownload only records a service start on the application; the next line takes that
        // intent and runs the service.
        DownloadSelectedActivity.startDownload(screen, new ArrayList<>(Arrays.asList(base)));
        // The service is created and then gets its first start command, with flags 0 and start id
        // 1.
        return Robolectric.buildService(BaseLoaderService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    /** The broadcast that ends the run. */
    private Intent outcome() throws Exception {
        List<String> ends = Arrays.asList(ACTION_COMPLETED, ACTION_FAILED, ACTION_CANCELLED);
        // Waits for the first completed, failed or cancelled broadcast; progress and bases-changed
        // broadcasts do not end the wait.
        Host.waitFor(() -> broadcasts.stream().anyMatch(i -> ends.contains(i.getAction())));
        return broadcasts.stream().filter(i -> ends.contains(i.getAction())).findFirst().get();
    }

    private String notice(int id) {
        // Inflates the first notification's custom content view and reads the text shown in the
        // view with the given id.
        return ((TextView) shadowOf(notifications).getNotification(0).contentView.apply(app, null).findViewById(id)).getText().toString();
    }

    @Test
    public void aBaseIsDownloadedCheckedAndReported() throws Exception {
        server.start();
        download();
        assertEquals(ACTION_COMPLETED, outcome().getAction());
        assertArrayEquals(served, Files.readAllBytes(new File(base.filePath).toPath()));
        assertEquals(ACTION_PROGRESS, broadcasts.get(0).getAction());
        // The first broadcast is progress, and it already reports more than 4096 bytes received.
        assertTrue(broadcasts.get(0).getLongExtra("current", 0) > 4096);
        // The bases-changed broadcast comes second to last, just before the completion.
        assertEquals(ACTION_BASES_CHANGED, broadcasts.get(broadcasts.size() - 2).getAction());
        assertEquals(app.getString(R.string.download_base_notify_complited_title), notice(R.id.title));
    }

    @Test
    public void anEmptyPartialFileIsDownloadedAfresh() throws Exception {
        new File(base.mFileName).getParentFile().mkdirs();
        // A zero-length partial file exists before the run, and the whole base must still be
        // fetched.
        new File(base.mFileName).createNewFile();
        server.start();
        download();
        assertEquals(ACTION_COMPLETED, outcome().getAction());
        assertArrayEquals(served, Files.readAllBytes(new File(base.filePath).toPath()));
    }

    @Test
    public void aBrokenMissingOrOfflineDownloadFails() throws Exception {
        // Flipping one bit at offset 5000 leaves the header CRC unchanged, so the check must fail.
        served[5000] ^= 1;
        serve(served);
        server.start();
        download();
        Intent broken = outcome();
        assertEquals(ACTION_FAILED, broken.getAction());
        assertFalse(broken.getBooleanExtra("validCRC", true));
        // A file that fails the check is not kept as the base.
        assertFalse(new File(base.filePath).exists());
        assertEquals(app.getString(R.string.wrong_crc_notification_msg), notice(R.id.description));

        // With the file gone from the server, the failure must carry the server error message.
        new File(folder.getRoot(), "bases/DICT.sdc").delete();
        download();
        assertEquals(app.getString(R.string.download_base_error_server), outcome().getStringExtra("errorMessage"));

        // With no active network, the run must fail with the network message, although the server
        // is still running.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download();
        Intent offline = outcome();
        assertEquals(ACTION_FAILED, offline.getAction());
        assertEquals(app.getString(R.string.download_base_error_network), offline.getStringExtra("errorMessage"));
        assertFalse(new File(base.filePath).exists());
    }

    @Test
    public void aCancelledDownloadStopsAndResumesLater() throws Exception {
        // the server answers only once the cancel is in
        BaseLoaderService service = download();
        // A second start command, with the "cancel" extra and start id 2, arrives while the first
        // run is still waiting for the server.
        service.onStartCommand(new Intent(app, BaseLoaderService.class).putExtra("cancel", true), 0, 2);
        server.start();
        assertEquals(ACTION_CANCELLED, outcome().getAction());
        // A cancelled run removes its notification.
        assertNull(shadowOf(notifications).getNotification(0));
        long part = new File(base.mFileName).length();
        // The partial file keeps some of the bytes but not all of them.
        assertTrue(part > 0 && part < served.length);

        // the next run asks for the rest and checks the whole file
        download();
        assertEquals(ACTION_COMPLETED, outcome().getAction());
        assertArrayEquals(served, Files.readAllBytes(new File(base.filePath).toPath()));
    }
}
