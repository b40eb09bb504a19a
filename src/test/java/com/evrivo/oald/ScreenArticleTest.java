/*
 * Drives the article screen under Robolectric. Each test starts from the article for the first
 * word of the dictionary tab's list, which the before-method opens, and acts on it through the
 * Host helpers: it taps URLs in the WebView, presses the screen's buttons or feeds raw touch
 * events to the switcher. The fields hold the home screen, the tab's activity group, the open
 * article and the article's page markup. Tests that navigate overwrite html with a fresh Host.page
 * read. Results are checked against the page markup, started intents, the wait dialog's state and
 * the audio data that Robolectric's shadows record.
 */
package com.evrivo.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evrivo.core.AppHelper;
import com.evrivo.oald.widget.SwitcherLayout;
import com.evrivo.translation.ProgressHandler;
import com.oxford.oald.common.gp.R;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class ScreenArticleTest {
    private OALDTabActivity home;
    private ActivityGroup group;
    private TranslateActivity article;
    /**
     * Holds the apple article's markup after the before-method, and the newest page after a test
     * reassigns it.
     */
    private String html;

    /** The user taps "apple" in the dictionary tab's list. */
    @Before
    public void openApple() throws Exception {
        Host.prepare();
        home = Host.home();
        group = Host.openTab(home, MainTab.dictionary);
        // Row 0 of the small test dictionary is apple, so the screen the group shows after the
        // click is apple's article.
        Host.click(((DictionaryActivity) Host.screen(group)).listView, 0);
        article = (TranslateActivity) Host.screen(group);
        html = Host.page(article.webView);
    }

    @Test
    public void articleOpensAndFollowsALink() throws Exception {
        assertTrue(html.contains(">apple<"));
        assertTrue(html.contains(">firm<"));
        // The page writes its link as a call with the numbers 0, 4, 0, 'false' and 'fruit'. The
        // tapped link URL below carries the same values as id, type, self and fragment, so the tap
        // follows this very link.
        assertTrue(html.contains("l(0,4,0,'false','fruit')"));
        Host.tap(article.webView, "link:/0?id=4&type=0&self=false#fruit");
        html = Host.page(article.webView);
        // The word seeds appears only once the fruit article has loaded in the same WebView.
        assertTrue(html.contains(">seeds<"));
    }

    @Test
    public void soundLinkPlaysTheSound() throws Exception {
        List<Integer> played = new ArrayList<>();
        // The listener records the byte count of each write Robolectric sees. Waiting until the
        // list is non-empty avoids racing the playback thread.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.length));
        assertTrue(html.contains("s(0,0)"));
        Host.tap(article.webView, "sound:/0?id=0");
        Host.waitFor(() -> !played.isEmpty());
        // 400 ms of 16-bit samples at 16 kHz
        assertEquals(12800, (int) played.get(0));
    }

    /** A web link opens in the browser; the page's WebView (with its bridge) loads nothing but the app's pages. */
    @Test
    public void webLinksOpenOutsideThePage() throws Exception {
        // The URL is remembered so the ftp tap can be shown to load nothing into the WebView.
        String loaded = shadowOf(article.webView).getLastLoadedUrl();
        Host.tap(article.webView, "https://example.com/apple");
        Intent browser = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/apple", browser.getDataString());
        // An ftp address is neither opened in the browser nor loaded, so the last loaded URL must
        // stay the one saved before.
        Host.tap(article.webView, "ftp://example.com/apple.txt");
        assertEquals(loaded, shadowOf(article.webView).getLastLoadedUrl());
    }

    /** The wait dialog shows only for work that takes over a second, and closes when the article screen finishes. */
    @Test
    public void waitDialogShowsForSlowWorkOnlyAndCloses() throws Exception {
        ProgressHandler progress = (ProgressHandler) article.pager.getHandler();
        // A 0 followed at once by a 14 must leave no dialog after two seconds, while a 0 alone
        // must show one. This follows the one-second rule from the test's description.
        progress.sendEmptyMessage(0);
        progress.sendEmptyMessage(14);
        // idleFor moves the main looper's clock forward two seconds and runs every message that
        // falls due in that time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isProgressShowing());
        progress.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(progress.isProgressShowing());
        // Even after the screen has finished, a late 14 must still close the dialog.
        Host.finish(article);
        progress.sendEmptyMessage(14);
        Host.idle();
        assertFalse(progress.isProgressShowing());
    }

    /** The picture opens in the image viewer (a picture's link is its source with the "image" scheme). */
    @Test
    public void pictureOpensInImageViewer() throws Exception {
        Matcher picture = Pattern.compile("src=\"(http://localhost:\\d+/[^\"]+)\"").matcher(html);
        assertTrue(picture.find());
        Host.tap(article.webView, picture.group(1).replaceFirst("http", "image"));
        WebImage viewer = Host.start(Host.nextStarted());
        // The viewer's own WebView is found by type and must embed the very same http source.
        String page = Host.page(Host.find(viewer.getWindow().getDecorView(), WebView.class));
        assertTrue(page.contains("src=\"" + picture.group(1) + "\""));
        // The app's image server serves it.
        try (InputStream in = new URL(picture.group(1)).openStream()) {
            assertEquals(0x89, in.read());
            assertEquals('P', in.read());
        }
    }

    @Test
    public void historyGoesBackForwardAndBySwipe() throws Exception {
        // Following the fruit link leaves apple one step back in the history, so the previous
        // button becomes enabled.
        Host.tap(article.webView, "link:/0?id=4&type=0&self=false#fruit");
        Host.page(article.webView);
        assertTrue(article.findViewById(R.id.btn_prev).isEnabled());
        article.findViewById(R.id.btn_prev).performClick();
        assertTrue(Host.page(article.webView).contains(">firm<"));
        article.findViewById(R.id.btn_next).performClick();
        assertTrue(Host.page(article.webView).contains(">seeds<"));
        // A swipe from left to right goes back to apple, whose page holds firm. The swipe from
        // right to left then goes forward to fruit again.
        swipe(50, 250);
        assertTrue(Host.page(article.webView).contains(">firm<"));
        swipe(250, 50);
        assertTrue(Host.page(article.webView).contains(">seeds<"));
    }

    /** A sideways swipe: the WebView takes the touch on a device (not here), so the switcher intercepts each event. */
    private void swipe(float fromX, float toX) {
        SwitcherLayout switcher = article.findViewById(R.id.switcher);
        // All events share t as their down time, and the moves are spaced 10 ms apart. For a swipe
        // from 50 to 250, the moves land at x 100, 150, 200 and 250, and the up event comes at
        // t+50.
        long t = SystemClock.uptimeMillis();
        switcher.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 4; i++)
            switcher.onInterceptTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 200, 0));
        switcher.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 200, 0));
        // Idling lets the page change that the gesture started run before the caller reads the
        // page.
        Host.idle();
    }

    /**
     * A link into a dictionary that is not a word list opens an additional article (the tiny data has none, so the
     * article screen's call is made here); a link followed there opens in the article screen.
     */
    @Test
    public void additionalArticleSendsItsLinksBack() throws Exception {
        // The call passes the article screen as its context, just as that screen would.
        AppHelper.openAdditionalWord(article, "fruit", 0, 4, "fruit");
        // The home is paused, as it would be once the additional article covers it.
        new Instrumentation().callActivityOnPause(home);
        AdditionalActivity additional = Host.start(Host.nextStarted());
        assertTrue(Host.page(additional.webView).contains(">seeds<"));
        // A word-list link tapped in the additional screen does not navigate there. The screen
        // finishes and hands the link back as its result.
        Host.tap(additional.webView, "link:/0?id=1&type=0&self=false#banana");
        assertTrue(additional.isFinishing());
        // Android hands the answer to the group that asked (Robolectric loses which child of the home asked).
        ((TabGroupActivity) group).onActivityResult(201, shadowOf(additional).getResultCode(), shadowOf(additional).getResultIntent());
        // Resuming the home lets the article screen act on the delivered result, which loads
        // banana's article, the page that contains curved.
        new Instrumentation().callActivityOnResume(home);
        assertTrue(Host.page(article.webView).contains(">curved<"));
    }
}
