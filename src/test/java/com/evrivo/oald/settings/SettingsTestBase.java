/*
 * Builds the shared state of the settings tests. Before each test a full purchase is stored and
 * the app is started from its launcher until OALDTabActivity's home shows a tab; after each test
 * the local server, if one was started, is stopped. Helpers tap list rows and read screens and
 * dialogs, write generated base files for the server to hand out, and open dictionary articles.
 * They also run BaseLoaderService so that a test can act while a download is under way. The fields
 * app, home and page carry state from these helpers to the tests.
 */
package com.evrivo.oald.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.oald.EvriVoTabActivity;
import com.evrivo.oald.Host;
import com.evrivo.oald.MainTab;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.TranslateActivity;
import com.evrivo.oald.billing.PurchaseLevel;
import com.evrivo.oald.billing.PurchaseStateStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the settings tests share: the home of a bought app started from its launcher, the settings tab, the
 * local server with the bases it serves, and the download service run as Android runs it.
 */
abstract class SettingsTestBase {
    /**
     * Holds the bases folder the local server serves; it is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    ActivityController<OALDTabActivity> home;
    private LocalServer server;
    /** The article's page. */
    WebView page;

    @Before
    public void startHome() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        PurchaseStateStore.saveState(app, PurchaseLevel.FULL);
        // The launcher's screen starts the next screen, which in turn starts the home. The home is
        // built with Robolectric's controller, so tests reach it through home.get().
        Host.start(new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), EvriVoTabActivity.class.getName()));
        Host.start(Host.nextStarted());
        home = Robolectric.buildActivity(OALDTabActivity.class, Host.nextStarted()).setup();
        // Tests begin only once the tab host has a current tab, that is, once the home has shown
        // its first tab.
        Host.waitFor(() -> home.get().getTabHost().getCurrentTabTag() != null);
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    ActivityGroup settings() {
        return Host.openTab(home.get(), MainTab.settings);
    }

    /** Taps a row of the screen shown in the group and returns the screen shown then. */
    static Activity tap(ActivityGroup group, Activity screen, int row) {
        // Clicks by position, using the row's index as its id. Idling lets any screen change the
        // click posts take effect before the group is asked which screen it shows.
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(row), row, row);
        Host.idle();
        return Host.screen(group);
    }

    /** The subtitle of a settings row (on, off, installed ...). */
    static String state(Activity screen, int row) {
        // Rows hold SettingItem objects, and their subtitle field is read directly rather than the
        // row view's text.
        return ((SettingItem) ((ListView) screen.findViewById(R.id.list)).getItemAtPosition(row)).subtitle;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * button is one of AlertDialog's BUTTON_ constants and is pressed on the latest dialog.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        Host.idle();
    }

    /**
     * The plainest base the engine stand-in opens, served as bases/ID.sdc: the 128-byte download header
     * (magic, the CRC-32 of the file with the CRC bytes zeroed, one 16 KB resource block, so that the check
     * runs over several reads) and comment lines.
     */
    File serve(String id, boolean damaged) throws Exception {
        // The file is 20480 bytes, filled with '#', with the first 32 bytes zeroed so that unset
        // header fields and the CRC slot at 12 to 15 read as zero.
        byte[] data = new byte[20480];
        Arrays.fill(data, (byte) '#');
        Arrays.fill(data, 0, 32, (byte) 0);
        System.arraycopy("SDCT".getBytes("US-ASCII"), 0, data, 0, 4);
        data[24] = 1;
        data[29] = 0x40;
        // Byte 127 ends the 128-byte header with a newline, so the '#' bytes after it form the
        // comment lines.
        data[127] = '\n';
        CRC32 crc = new CRC32();
        // The CRC is taken over the whole file while bytes 12 to 15 are still zero, then stored
        // low byte first: a value 0x11223344 puts 0x44 at byte 12 and 0x11 at byte 15.
        crc.update(data);
        for (int i = 0; i < 4; i++)
            data[12 + i] = (byte) (crc.getValue() >> 8 * i);
        // A damaged file has its last byte flipped after the CRC was stored, so its check fails
        // only at the end of the file, after several reads.
        data[data.length - 1] ^= damaged ? 1 : 0;
        File file = new File(folder.getRoot(), "bases/" + id + ".sdc");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        // The first served file starts the server on port 8089 over the temporary folder; later
        // calls in the same test reuse it, and stopServer stops it.
        if (server == null)
            server = new LocalServer(8089, folder.getRoot()).start();
        return file;
    }

    /** The server stand-in on the data folder it ships with. */
    void serveShipped() throws Exception {
        // Storing the server in the field lets stopServer stop it after the test.
        server = Host.serveShipped();
    }

    /** The user opens a row of the dictionary tab's word list (leaving the article shown there first): its page. */
    String article(int row) throws Exception {
        ActivityGroup group = Host.openTab(home.get(), MainTab.dictionary);
        // An article left open earlier is finished first, so that the word list is the screen to
        // click.
        if (Host.screen(group) instanceof TranslateActivity)
            Host.finish(Host.screen(group));
        Host.click(Host.find(Host.screen(group).getWindow().getDecorView(), ListView.class), row);
        page = Host.find(Host.screen(group).getWindow().getDecorView(), WebView.class);
        // Host.page reads what the WebView was given to show, and page keeps the view for later
        // checks.
        return Host.page(page);
    }

    /** Waits until the service has finished its download and the app has had its broadcasts. */
    static void finish(ServiceController<BaseLoaderService> service) throws InterruptedException {
        Host.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    static Notification notification() {
        // Notification id 0 is where the download's notification is looked for.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * Runs the service until its download's first progress report (the ongoing notification is up) and then
     * the given step; the main thread's queue is held meanwhile, so the download waits at that report, as on
     * a slow line, until the step is done.
     */
    static ServiceController<BaseLoaderService> runServiceUntilProgress(Step step) throws Exception {
        // Returning from inside the block releases the lock, so the service stays held until step
        // has run with the controller.
        synchronized (Looper.getMainLooper().getQueue()) {
            ServiceController<BaseLoaderService> service = Host.runService();
            // A posted notification is the sign that the first progress report has been made.
            Host.waitFor(() -> notification() != null);
            step.run(service);
            return service;
        }
    }

    interface Step {
        void run(ServiceController<BaseLoaderService> service) throws Exception;
    }
}
