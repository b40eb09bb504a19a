/*
 * Tests picture settings and article pictures against base files served by the test. Each settings
 * test opens settings through the base class and taps root row 2 for pictures. The download runs
 * as BaseLoaderService started by hand, either to completion with Host.runService or with a
 * callback mid-progress through runServiceUntilProgress. The tests then check dialogs, row states,
 * files, the notification and the pages produced by article(6).
 */
package com.evrivo.oald.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.core.loadbase.StorageType;
import com.evrivo.oald.Host;
import com.evrivo.oald.MainTab;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.WebImage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsImageTest extends SettingsTestBase {
    /**
     * Only the start of the offer is compared, because the full text adds the size, for example "
     * (374.0 b)?".
     */
    private static final String OFFER = "Pictures are not installed. Download them";

    @Test
    public void thePictureBaseDownloadsAndPicturesHide() throws Exception {
        // With false the base is served intact; SettingsSoundTest passes true to get the
        // damaged-file message.
        serve("PICT", false);
        ActivityGroup group = settings();
        Activity root = Host.screen(group);
        Activity pictures = tap(group, root, 2);
        tap(group, pictures, 0);
        assertTrue(message(dialog()).startsWith(OFFER));
        press(DialogInterface.BUTTON_POSITIVE);
        // While the download runs, the info text names the base being loaded.
        assertEquals("Pictures", text(pictures, R.id.info_text));
        // The service start queued by the positive button runs to completion before the result
        // dialog is read.
        finish(Host.runService());
        assertEquals("Pictures downloaded.", message(dialog()));
        assertEquals("Installed", state(pictures, 0));

        // Pictures start hidden; showing them is at once, hiding asks first. "My view" shows the same choice.
        assertEquals("On", state(pictures, 1));
        tap(group, pictures, 1);
        assertEquals("Off", state(pictures, 1));
        tap(group, pictures, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("On", state(pictures, 1));
        // Root row 0 is "My view"; its item 1 is checked, matching the hidden state just restored.
        assertTrue(((ListView) tap(group, root, 0).findViewById(R.id.list)).isItemChecked(1));
    }

    /**
     * Without the picture base an article's picture is a stand-in whose tap offers the base in the picture settings;
     * once it is downloaded the article shows the base's picture, and a tap opens it in the picture screen.
     */
    @Test
    public void anArticlePictureComesFromThePictureBaseAndOpensLarge() throws Exception {
        serveShipped();
        String html = article(6);
        assertTrue(html.contains("file:///android_asset/stub-svg.svg"));
        Matcher link = Pattern.compile("<a href=\"(image://[^\"]+)\">").matcher(html);
        assertTrue(link.find());
        Host.tap(page, link.group(1));
        // 374.0 b is the size of the served base, as the dialog formats it.
        assertTrue(Host.text(dialog().getWindow().getDecorView()).contains("Pictures are not installed. Download them (374.0 b)?"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button queues a home intent; newIntent hands it to the open home, which
        // switches to the settings tab.
        home.newIntent(Host.nextStarted());
        Host.waitFor(() -> MainTab.settings.name().equals(home.get().getTabHost().getCurrentTabTag()));
        ActivityGroup group = settings();
        Activity pictures = Host.screen(group);
        // The settings tab opens straight on picture settings, with the download offer already
        // shown.
        assertEquals(SettingsImageActivity.class, pictures.getClass());
        assertTrue(message(dialog()).startsWith(OFFER + " (374.0 b)?"));
        press(DialogInterface.BUTTON_POSITIVE);
        finish(Host.runService());
        assertEquals("Installed", state(pictures, 0));

        html = article(6);
        // After the download the img src is an http URL served locally; the image read from it is
        // 80 pixels wide.
        link = Pattern.compile("<a href=\"(image://[^\"]+)\"><img [^>]*src=\"(http://[^\"]+)\"").matcher(html);
        assertTrue(link.find());
        try (InputStream in = new URL(link.group(2)).openStream()) {
            assertEquals(80, ImageIO.read(in).getWidth());
        }
        // Drains earlier recorded intents, so that after the tap nextStarted returns the picture
        // viewer.
        while (Host.nextStarted() != null) {
        }
        Host.tap(page, link.group(1));
        WebImage viewer = Host.start(Host.nextStarted());
        // The viewer's page must show the same http image as the article.
        assertTrue(Host.page(Host.find(viewer.getWindow().getDecorView(), WebView.class)).contains("src=\"" + link.group(2) + "\""));
    }

    @Test
    public void theDownloadNotificationOpensPictureSettings() throws Exception {
        serve("PICT", false);
        ActivityGroup group = settings();
        tap(group, tap(group, Host.screen(group), 2), 0);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent[] tapped = new Intent[1];
        // The callback runs while the download is in progress and keeps the notification's content
        // intent for use after the service ends.
        finish(runServiceUntilProgress(running -> tapped[0] = shadowOf(notification().contentIntent).getSavedIntent()));

        // The tap starts the home anew, as after the app was closed during the download.
        AlertDialog result = dialog();
        // The home is started fresh from that intent and must land on settings by itself.
        OALDTabActivity home = Host.start(tapped[0]);
        Host.waitFor(() -> MainTab.settings.name().equals(home.getTabHost().getCurrentTabTag()));
        Activity pictures = Host.screen(Host.openTab(home, MainTab.settings));
        assertEquals(SettingsImageActivity.class, pictures.getClass());
        assertEquals("Installed", state(pictures, 0));
        assertEquals(View.GONE, pictures.findViewById(R.id.progressLayout).getVisibility());
        // The finished download's result dialog is still the latest, so the new home did not show
        // another.
        assertSame(result, dialog());
    }

    @Test
    public void aStoppedDownloadResumesOnRetryAfterAFailure() throws Exception {
        File base = serve("PICT", false);
        ActivityGroup group = settings();
        Activity pictures = tap(group, Host.screen(group), 2);
        tap(group, pictures, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog offer = dialog();
        finish(runServiceUntilProgress(running -> {
            // Stop queues a loader intent, which is delivered to the running service as start id 2
            // so that it cancels.
            pictures.findViewById(R.id.btn_cancel).performClick();
            running.withIntent(Host.nextLoaderStart()).startCommand(0, 2);
        }));
        // After the stop the offer is still the latest dialog, so no result dialog was shown.
        assertSame(offer, dialog());
        assertEquals(View.GONE, pictures.findViewById(R.id.progressLayout).getVisibility());
        assertTrue(state(pictures, 0).startsWith("Not installed"));
        BaseEntry entry = BaseLoader.getInstance(app, false).findEntryById("PICT");
        // The partial file stays in TMP storage, so a later retry resumes from it.
        assertTrue(new File(BaseLoader.getEntryPath(app, entry, StorageType.TMP)).length() > 0);

        // Deleting the served file makes the next attempt end in a server error.
        base.delete();
        tap(group, pictures, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        finish(Host.runService());
        assertEquals("Server error. Try again later.", message(dialog()));
        serve("PICT", false);
        // Once the file is served again, the neutral button retries and the download completes.
        press(DialogInterface.BUTTON_NEUTRAL);
        finish(Host.runService());
        assertEquals("Pictures downloaded.", message(dialog()));
        assertEquals("Installed", state(pictures, 0));
    }
}
