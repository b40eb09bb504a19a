/*
 * Tests sound settings, downloads of sound bases and the playing of an article's extra sounds.
 * Before each test, openSounds opens settings and taps root row 1, and the tests work on that
 * screen's rows by index. Downloads run as BaseLoaderService started by hand, and their result
 * dialogs, progress views and row states are checked afterwards. Playback is observed through
 * ShadowAudioTrack's listener, which records how many bytes each write sent.
 */
package com.evrivo.oald.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.oald.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SettingsSoundTest extends SettingsTestBase {
    private static final String NAME = "British pronunciation (examples)";
    private ActivityGroup group;
    private Activity sounds;

    @Before
    public void openSounds() {
        group = settings();
        // Root row 1 opens the sound settings that every test uses.
        sounds = tap(group, Host.screen(group), 1);
    }

    private int dictId(String base) {
        // Turns a base's four-letter name into the id used in sound links and in the hidden
        // checks.
        return AppHelper.swapByteOrder(AppHelper.stringToInt(base));
    }

    @Test
    public void hidingAnAccentAndTheInternetOfferAreSaved() {
        // Row 4 hides an accent; hiding asks first, so the positive button confirms it.
        tap(group, sounds, 4);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("On", state(sounds, 4));
        // The article leaves out the sounds of the hidden accent's bases (TranslationFormatter asks this).
        assertTrue(SettingsActivity.isSoundDictionaryHidden(app, dictId("SNUK")));
        assertTrue(SettingsActivity.isSoundDictionaryHidden(app, dictId("SXUK")));
        assertFalse(SettingsActivity.isSoundDictionaryHidden(app, dictId("SNUS")));
        // Showing the accent again does not ask, so the latest dialog must still be the earlier
        // one.
        AlertDialog asked = dialog();
        tap(group, sounds, 4);
        assertSame(asked, dialog());
        assertEquals("Off", state(sounds, 4));

        // Row 6 turns Internet sounds on or off; it switches at once, without a dialog.
        assertEquals("On", state(sounds, 6));
        tap(group, sounds, 6);
        assertEquals("Off", state(sounds, 6));
        assertFalse(SettingsActivity.isSoundDownloadEnabled(app));
    }

    @Test
    public void aMissingBaseIsOfferedAndDownloadsWithProgress() throws Exception {
        serve("SNUK", false);
        tap(group, sounds, 0);
        assertTrue(message(dialog()).startsWith("Download " + NAME));
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining the offer queues no loader start.
        assertNull(Host.nextLoaderStart());

        tap(group, sounds, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, sounds.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(NAME, text(sounds, R.id.info_text));
        finish(Host.runService());
        assertEquals(NAME + " downloaded.", message(dialog()));
        assertEquals(View.GONE, sounds.findViewById(R.id.progressLayout).getVisibility());
        assertEquals("Installed", state(sounds, 0));
        // Only row 0's base was downloaded, so row 1 stays not installed.
        assertTrue(state(sounds, 1).startsWith("Not installed"));
    }

    /** The article's extra sound of a word plays from its base once that is downloaded, and over the Internet before. */
    @Test
    public void anExtraSoundPlaysOverTheInternetAndFromItsDownloadedBase() throws Exception {
        serveShipped();
        List<Integer> played = new ArrayList<>();
        // The listener gets each byte array written to an AudioTrack; only its length is kept.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.length));
        int base = dictId("SXUK");
        // The page must contain the call naming the SXUK id and 'cat', which yields the link
        // tapped next.
        assertTrue(article(3).contains("e(0," + base + ",'cat');"));
        Host.tap(page, "extsnd:/0?extDixtId=" + base + "#cat");
        assertEquals("Download needed\nThis sound will be played over the Internet. Continue?\nCancel\nOK\n", Host.text(dialog().getWindow().getDecorView()));
        press(DialogInterface.BUTTON_POSITIVE);
        // 300 ms at 16 kHz is 4800 samples, and at 2 bytes each that is 9600 bytes.
        Host.waitFor(() -> !played.isEmpty());
        // the server's sound: 300 ms of 16-bit samples at 16 kHz
        assertEquals(Arrays.asList(9600), played);

        played.clear();
        // Settings are reopened after the article; row 2's base is then downloaded.
        sounds = tap(group = settings(), Host.screen(group), 1);
        tap(group, sounds, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        finish(Host.runService());
        assertEquals("Installed", state(sounds, 2));
        article(3);
        Host.tap(page, "extsnd:/0?extDixtId=" + base + "#cat");
        // No dialog comes now. The 600 ms tone is 9600 samples, or 19200 bytes.
        Host.waitFor(() -> !played.isEmpty());
        // the base's 600 ms tone
        assertEquals(Arrays.asList(19200), played);
    }

    @Test
    public void stopCancelsTheDownload() throws Exception {
        serve("SNUK", false);
        tap(group, sounds, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog offer = dialog();
        ServiceController<BaseLoaderService> service = runServiceUntilProgress(running -> {
            sounds.findViewById(R.id.btn_cancel).performClick();
            // Stop queues a loader intent, which is delivered to the running service as start id
            // 2.
            running.withIntent(Host.nextLoaderStart()).startCommand(0, 2);
        });
        finish(service);
        assertSame(offer, dialog());
        assertEquals(View.GONE, sounds.findViewById(R.id.progressLayout).getVisibility());
        // A stopped download also leaves no notification behind.
        assertNull(notification());
        assertTrue(state(sounds, 0).startsWith("Not installed"));
    }

    @Test
    public void aFailedDownloadIsReportedAndRetried() throws Exception {
        // The file is deleted as soon as it is served, so the first download ends in a server
        // error.
        serve("SNUK", false).delete();
        tap(group, sounds, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        finish(Host.runService());
        assertEquals("Server error. Try again later.", message(dialog()));

        serve("SNUK", false);
        press(DialogInterface.BUTTON_NEUTRAL);
        // The retry shows the progress view again before the service runs.
        assertEquals(View.VISIBLE, sounds.findViewById(R.id.progressLayout).getVisibility());
        finish(Host.runService());
        assertEquals(NAME + " downloaded.", message(dialog()));
        assertEquals("Installed", state(sounds, 0));
    }

    @Test
    public void aDamagedBaseIsDiscarded() throws Exception {
        // With true the served base is damaged; the app discards it, and the row stays not
        // installed.
        serve("SNUK", true);
        tap(group, sounds, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        finish(Host.runService());
        assertEquals("The downloaded file is damaged. Download it again.", message(dialog()));
        assertTrue(state(sounds, 0).startsWith("Not installed"));
    }
}
