/*
 * Robolectric tests of showing an article, end to end and in parts. engine() and show() are shared
 * helpers, and the other test classes also call engine(). The tests open the translate screen and
 * read the page its web view received, fetch the article's picture over HTTP, check the order and
 * clearing of the history, and drive TranslationRenderer directly with hand-built blocks. They
 * also check that style numbers do not depend on the locale, that the recent list keeps items, and
 * that sound still plays after a failed attempt.
 */
package com.evrivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.translation.TranslationRenderer;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.block.BlockType;
import com.evrivo.translation.block.LabelBlock;
import com.evrivo.translation.block.ParagraphBlock;
import com.evrivo.translation.block.TextBlock;
import com.oxford.oald.common.gp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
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
        // False gives the full edition's base, ten words in CoreStartTest, instead of the demo's
        // five.
        PurchaseStateStore.setDisabled(false);
        // A running activity is needed as the caller that getReadyHolderFor receives.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        return ((LaunchApplication) RuntimeEnvironment.getApplication()).getReadyHolderFor(caller);
    }

    /** The page the translate screen shows once its article has loaded. */
    static String show(Intent intent) throws Exception {
        // The intent's extras choose the word, and only its target class is set here.
        TranslateActivity screen = Host.start(intent.setClass(RuntimeEnvironment.getApplication(), TranslateActivity.class));
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.translate_web));
        // The page arrives asynchronously, so this polls until the web view has had a
        // loadDataWithBaseURL call.
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        // Only the last load's data is returned, so a later reload would replace what the test
        // sees.
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aListWordShowsItsArticleAndGoesToHistory() throws Exception {
        DictionaryManager manager = engine();
        WordItem apple = manager.getSession().getWordItem("apple", false);
        String page = show(new Intent().putExtra("type", 101).putExtra("item", apple));
        // The words are checked as element content, between '>' and '<', or as quoted text, so
        // markup around them is also tested.
        assertTrue(page, page.contains(">round<"));
        assertTrue(page, page.contains("'fruit'"));
        // its picture comes from the local image server
        Matcher picture = Pattern.compile("src=\"(http://localhost:[^\"]*)\"").matcher(page);
        assertTrue(page, picture.find());
        // This opens a real HTTP connection to the local server. In the PNG signature, bytes 1 to
        // 3 are the ASCII letters "PNG", so the served picture must be a PNG file even though its
        // name ends in .jpg.
        try (InputStream in = new URL(picture.group(1)).openStream()) {
            assertEquals("PNG", new String(in.readAllBytes(), 1, 3, "US-ASCII"));
        }
        // A name the server does not know, such as "x0.jpg" for "x.jpg", must give 404 and not
        // some other picture.
        HttpURLConnection unknown = (HttpURLConnection) new URL(picture.group(1).replace(".jpg", "0.jpg")).openConnection();
        assertEquals(404, unknown.getResponseCode());
        // Showing the article added exactly one row to the history store.
        assertEquals(1, manager.getDataCache().getSize());
    }

    @Test
    public void shownWordsAreListedNewestFirstOnceEachAndCleared() throws Exception {
        DictionaryManager manager = engine();
        for (String word : new String[] {"apple", "dog", "apple"}) {
            manager.lookupWord(manager.getSession().getWordItem(word, false));
            // Each lookup gets a later Robolectric clock time, so the order of the three lookups
            // is clear.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(2); // the stored time is the wall clock's
        }
        HistoryStore history = manager.getDataCache();
        // The last lookup, apple, is listed first, and apple appears once even though it was shown
        // twice.
        assertEquals("[apple, dog]", words(history.queryAll()));
        history.clear();
        assertEquals("[]", words(history.queryAll()));
    }

    /**
     * Reads the "word" column of every remaining row, in cursor order, into a list's text form,
     * for example "[apple, dog]". An empty cursor gives "[]".
     */
    private static String words(Cursor c) {
        List<String> words = new ArrayList<>();
        while (c.moveToNext())
            words.add(c.getString(c.getColumnIndex("word")));
        return words.toString();
    }

    @Test
    public void aWordByTextShowsItsArticle() throws Exception {
        engine();
        // Here the screen gets only the word's text and must find the entry itself.
        String page = show(new Intent().putExtra("dict", true).putExtra("word", "dog"));
        assertTrue(page, page.contains(">legs<"));
    }

    /** The page the renderer makes of an entry's blocks, given in the engine's order (as SearchHandler does). */
    private static String render(WordItem word, Block... blocks) throws Exception {
        // The engine is loaded only for the state it leaves behind; the returned manager is not
        // used.
        engine();
        TranslationRenderer renderer = new TranslationRenderer(RuntimeEnvironment.getApplication());
        renderer.loadStyles();
        renderer.setWordItem(word);
        renderer.init();
        // All blocks are queued before openOutput and start, and readText then returns the page
        // built from them.
        for (Block block : blocks)
            renderer.addBlock(block);
        renderer.openOutput();
        renderer.start();
        return renderer.readText();
    }

    /** An entry with only its headword (style 1, outside links as the engine marks it) in a paragraph. */
    private static Block[] headwordOnly(String headword) {
        // The two paragraph blocks are identical except for isClosing, which turns the second into
        // the end of the first.
        ParagraphBlock open = new ParagraphBlock(0, BlockType.EBlockTypeParagraph);
        ParagraphBlock close = new ParagraphBlock(0, BlockType.EBlockTypeParagraph);
        close.isClosing = true;
        TextBlock text = new TextBlock(1, headword, BlockType.BlockTypeText);
        text.isHidden = true;
        return new Block[] {open, text, close};
    }

    /** A word searched in the articles' text is highlighted in its headword, also where nothing follows the headword. */
    @Test
    public void searchedWordIsHighlightedInAHeadwordOnlyEntry() throws Exception {
        // Transcription and phonetic both carry the searched text "pet", the case in which the
        // headword is marked.
        WordItem pet = new WordItem();
        pet.setTranscription("pet");
        pet.setCompound(true);
        pet.setPhonetic("pet");
        String page = render(pet, headwordOnly("pet"));
        // The hl tag must wrap the style-1 span itself, even though no other text follows the
        // headword.
        assertTrue(page, page.contains("<hl><span class = \"S1\">pet</span>"));
    }

    /** The page scrolls to the entry's label on load when its sort key holds quotes. */
    @Test
    public void sortKeyWithQuotesNamesTheLabelScrolledTo() throws Exception {
        // The key holds both a single and a double quote, so it has to survive both an HTML
        // attribute and a JavaScript string.
        String key = "5 o'clock \"shadow\"";
        WordItem word = new WordItem();
        word.setSortKey(key);
        LabelBlock label = new LabelBlock(0, BlockType.EBlockTypeLabel);
        label.label = key;
        LabelBlock end = new LabelBlock(0, BlockType.EBlockTypeLabel);
        end.isClosing = true;
        Block[] entry = headwordOnly("o'clock");
        // The label block opens and closes inside the paragraph, around the headword text.
        String page = render(word, entry[0], label, entry[1], end, entry[2]);
        Matcher name = Pattern.compile("<a name=\"([^\"]*)\">").matcher(page);
        assertTrue(page, name.find());
        // After HTML entities are undone, the anchor's name is the key exactly.
        assertEquals(key, unescape(name.group(1)));
        Matcher onload = Pattern.compile("onload=\"([^\"]*)\"").matcher(page);
        assertTrue(page, onload.find());
        // In the onload script the single quote is escaped with a backslash for the quoted
        // JavaScript string. The double quotes are escaped only as HTML entities, and unescape has
        // already undone those.
        assertEquals("location.href='#5 o\\'clock \"shadow\"';Android.onload();", unescape(onload.group(1)));
    }

    /**
     * &amp; is replaced last, so "&amp;quot;" becomes the text "&quot;" and not a double quote.
     */
    private static String unescape(String attribute) {
        return attribute.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** A style's background alpha is a CSS number whatever the device's locale. */
    @Test
    public void backgroundAlphaIsWrittenWithAPointInAnyLocale() {
        Locale locale = Locale.getDefault();
        // German formatting uses a decimal comma, so a locale-formatted alpha would come out as
        // 0,501961.
        Locale.setDefault(Locale.GERMANY);
        try {
            SldStyleInfo style = new SldStyleInfo();
            // 0x336699 splits into red 0x33=51, green 0x66=102 and blue 0x99=153.
            style.setBackgroundColor(0x336699);
            // 128/255 = 0.5019607..., which gives 0.501961 when written to six decimals.
            style.setBackgroundColorAlpha(128);
            StringBuilder rule = new StringBuilder();
            TranslationRenderer.appendStyleRule(rule, style, 3);
            assertTrue(rule.toString(), rule.toString().contains("rgba(51, 102, 153, 0.501961)"));
        } finally {
            // The default locale is restored even when the assertion fails, so later tests are not
            // affected.
            Locale.setDefault(locale);
        }
    }

    /** The recent list (the article screen's back and forward) keeps each shown item whole. */
    @Test
    public void theRecentListKeepsTheShownItem() throws Exception {
        DictionaryManager manager = engine();
        // Passing true lets "ran" be found as a form of "run"; setWord then sets the text shown
        // for the item.
        WordItem ran = manager.getSession().getWordItem("ran", true);
        ran.setWord("ran");
        manager.getHistory().pushRecent(ran);
        WordItem recent = manager.getHistory().getItem(0);
        assertEquals("ran", recent.getDisplay());
        // The item taken back from the recent list still has its display text and its entry.
        assertTrue(recent.hasEntry());
    }

    /** A sound that fails to play (here: asked for on a thread without a looper) does not silence the next one. */
    @Test
    public void aFailedSoundLetsTheNextOnePlay() throws Exception {
        List<Integer> played = new ArrayList<>();
        // The listener records the byte length of each buffer written to an audio track.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.length));
        AudioPlayer player = AudioPlayer.getInstance(RuntimeEnvironment.getApplication());
        // This thread has no Looper, so the failed play's exception is caught here and the thread
        // still ends.
        Thread plain = new Thread(() -> {
            try {
                player.play(new byte[3200], 16000);
            } catch (RuntimeException e) {
                // no looper for the release
            }
        });
        plain.start();
        plain.join();
        // Anything the failed attempt wrote is dropped, so only the second play is counted.
        played.clear();
        player.play(new byte[3200], 16000);
        assertEquals("[3200]", played.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the release
        // The release on the main looper must leave the player not busy, ready for the next sound.
        assertFalse(player.busy);
    }
}
