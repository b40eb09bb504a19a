package com.evrivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.evrivo.core.history.HistoryStore;
import com.evrivo.oald.Host;
import com.evrivo.oald.LaunchApplication;
import com.evrivo.oald.TranslateActivity;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.oxford.oald.common.gp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

/**
 * An article: the translate screen asks the manager for the word; the engine's blocks go through SearchHandler
 * and the TranslationRenderer, and TranslateTask appends the page to the screen's web view, whose pictures the
 * LocalImageServer serves. Each word shown goes to the history (HistoryStore over the data provider).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreArticleTest {
    /** Loads the full edition's engine as RealStartTranslateActivity does. */
    public static DictionaryManager engine() throws Exception {
        Host.prepare();
        PurchaseStateStore.setDisabled(false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        return ((LaunchApplication) RuntimeEnvironment.getApplication()).getReadyHolderFor(caller);
    }

    /** The page the translate screen shows once its article has loaded. */
    static String show(Intent intent) throws Exception {
        TranslateActivity screen = Host.start(intent.setClass(RuntimeEnvironment.getApplication(), TranslateActivity.class));
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.translate_web));
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aListWordShowsItsArticleAndGoesToHistory() throws Exception {
        DictionaryManager manager = engine();
        WordItem apple = manager.getSession().getWordItem("apple", false);
        String page = show(new Intent().putExtra("type", 101).putExtra("item", apple));
        assertTrue(page, page.contains(">round<"));
        assertTrue(page, page.contains("'fruit'"));
        // its picture comes from the local image server
        Matcher picture = Pattern.compile("src=\"(http://localhost:[^\"]*)\"").matcher(page);
        assertTrue(page, picture.find());
        try (InputStream in = new URL(picture.group(1)).openStream()) {
            assertEquals("PNG", new String(in.readAllBytes(), 1, 3, "US-ASCII"));
        }
        HttpURLConnection unknown = (HttpURLConnection) new URL(picture.group(1).replace(".jpg", "0.jpg")).openConnection();
        assertEquals(404, unknown.getResponseCode());
        assertEquals(1, manager.getDataCache().getSize());
    }

    @Test
    public void shownWordsAreListedNewestFirstOnceEachAndCleared() throws Exception {
        DictionaryManager manager = engine();
        for (String word : new String[] {"apple", "dog", "apple"}) {
            manager.lookupWord(manager.getSession().getWordItem(word, false));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(2); // the stored time is the wall clock's
        }
        HistoryStore history = manager.getDataCache();
        assertEquals("[apple, dog]", words(history.queryAll()));
        history.clear();
        assertEquals("[]", words(history.queryAll()));
    }

    private static String words(Cursor c) {
        List<String> words = new ArrayList<>();
        while (c.moveToNext())
            words.add(c.getString(c.getColumnIndex("word")));
        return words.toString();
    }

    @Test
    public void aWordByTextShowsItsArticle() throws Exception {
        engine();
        String page = show(new Intent().putExtra("dict", true).putExtra("word", "dog"));
        assertTrue(page, page.contains(">legs<"));
    }
}
