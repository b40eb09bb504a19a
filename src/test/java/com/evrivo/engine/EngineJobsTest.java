/*
 * Runs the dictionary engine's jobs as the app's screens run them, against the bundled base asset:
 * loading, list browsing, prefix, wildcard, fuzzy, anagram, spelling and full-text search,
 * morphology, article rendering, links, sounds, icons and download checksums. load builds the
 * engine through the application after Host.prepare has reset the static state. The helpers then
 * act on that engine and drive the main looper so delayed callbacks come due. Articles are opened
 * in a real TranslateActivity, and taps on them are fed to its web view client or JavaScript
 * bridge.
 */
package com.evrivo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.os.Looper;
import android.webkit.WebView;

import com.evrivo.core.DictionaryIndex;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.WordItem;
import com.evrivo.core.WordSearcher;
import com.evrivo.core.loadbase.DownloadChecksum;
import com.evrivo.core.search.SearchType;
import com.evrivo.core.search.WordSearchRequest;
import com.evrivo.oald.Host;
import com.evrivo.oald.LaunchApplication;
import com.evrivo.oald.TranslateActivity;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.evrivo.translation.JavaScriptEvrivo;
import com.oxford.oald.common.gp.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The dictionary engine's jobs as the app runs them, on the C stand-in serving assets/base/DICT.sdc, with
 * Android's own graphics (its bitmaps behave as on a device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineJobsTest {

    /** The engine as RealStartTranslateActivity gets it (full edition). */
    private static DictionaryManager load() throws Exception {
        // Static state is reset and storage is mounted before any activity exists. The plain
        // activity only provides the context that getReadyHolderFor needs.
        Host.prepare();
        PurchaseStateStore.setDisabled(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return ((LaunchApplication) RuntimeEnvironment.getApplication()).getReadyHolderFor(activity);
    }

    /** The rows of the searcher's current list, as WordListAdapter shows them. */
    private static List<String> rows(WordSearcher list) {
        // Each row is read by position (null text, index i, no morphology), and its key is the
        // text the list shows.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++)
            out.add(list.getItemAt(null, i, false).getKey());
        return out;
    }

    /** Runs a search as SearchTask does and waits for its result (the engine reports the end 350 ms later). */
    private static List<String> search(DictionaryManager dm, SearchType type, String text) throws Exception {
        // A one-element array lets the lambda store the callback's position; -1 means the callback
        // never ran.
        final int[] result = {-1};
        WordSearchRequest request = new WordSearchRequest(text, type, 0);
        request.setCallback(position -> result[0] = position);
        dm.runSearch(request);
        // 400 ms on the main looper's clock covers the engine's 350 ms delay before it reports the
        // end of the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The callback reports position 0, the first hit.
        assertEquals(0, result[0]);
        return rows(dm.getEngine().getPrimarySearcher());
    }

    /** Opens a word's article as the word list does (TranslateActivity with the item) and returns its page. */
    private static TranslateActivity open(DictionaryManager dm, String word) throws Exception {
        WordSearcher list = dm.getCurrentSession();
        // indexOfWord gives the word's position, and getItemAt reads the item at that position
        // without morphology.
        WordItem item = list.getItemAt(null, list.indexOfWord(word), false);
        TranslateActivity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class)
                .putExtra("type", 101).putExtra("item", item));
        // The activity renders the article asynchronously, so the test waits until the WebView has
        // been handed a page.
        Host.waitFor(() -> page(screen) != null);
        return screen;
    }

    private static String page(TranslateActivity screen) {
        WebView web = screen.findViewById(R.id.translate_web);
        // null until loadDataWithBaseURL has been called; otherwise it is the HTML of the last
        // page loaded.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** What the page's script hands to the web view client when the user taps. */
    private static void tap(TranslateActivity screen, String url) {
        WebView web = screen.findViewById(R.id.translate_web);
        // The client must return true, meaning it handled the URL itself rather than letting the
        // WebView navigate.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    @Test
    public void opensTheDictionaryAndListsItsWords() throws Exception {
        DictionaryIndex index = load().getEngine();
        // The engine holds exactly one dictionary, with id 0.
        assertEquals(Arrays.asList(0), index.getDictionaryList());
        // The full list holds all ten headwords in alphabetical order, which fixes the positions
        // used later (bread 2, fruit 5, run 8).
        assertEquals(Arrays.asList("apple", "banana", "bread", "cat", "dog", "fruit", "house", "milk", "run", "tree"),
                rows(index.getPrimarySearcher()));
        assertEquals("English Dictionary", index.getPrimarySearcher().getCurrentRecord().getLocalizedText(0));
    }

    @Test
    public void findsAHeadwordOrSuggestsSpellings() throws Exception {
        DictionaryManager dm = load();
        // DictionaryActivity: a typed prefix that matches a headword scrolls the list to it ...
        WordSearcher typed = dm.getEngine().getSecondarySearcher();
        // The prefix "ban" resolves to "banana" in the secondary searcher.
        int match = typed.getWordByShowAndPartOfSpeech("ban", null, false);
        assertEquals("banana", typed.getWord(match));
        assertTrue(typed.isPrefixMatch(typed.getWord(match), "ban"));
        WordSearcher list = dm.getCurrentSession();
        // 1 is banana's row, since apple takes row 0.
        assertEquals(1, list.getScrollIndex("ban"));
        // ... else "did you mean" lists the near spellings, and a tap opens the word itself.
        list.reset();
        // reset first, so the list type and rows come from this spelling search alone.
        list.spellingSearch("bred");
        assertEquals(WordListType.eWordListType_RegularSearch, list.getCurrentType());
        assertEquals(Arrays.asList("bread", "tree"), rows(list));
        // resolveItem maps the suggestion row back to its headword entry: bread is row 2 of the
        // full list (apple 0, banana 1, bread 2).
        WordItem bread = dm.getSession().resolveItem(list.getItemAt(null, 0, false));
        assertEquals("bread", bread.getKey());
        assertEquals(2, bread.getPosition());
    }

    @Test
    public void searchesListTheirHits() throws Exception {
        DictionaryManager dm = load();
        // "b*" matches every headword that starts with b.
        assertEquals(Arrays.asList("banana", "bread"), search(dm, SearchType.WILL_CARD, "b*"));
        assertEquals(Arrays.asList("house"), search(dm, SearchType.FUZZY, "hose"));
        assertEquals(Arrays.asList("cat"), search(dm, SearchType.ANAGRAM, "tac"));
        // Full text as DictionaryActivity runs it: search, then sort by relevance.
        WordSearcher list = dm.getCurrentSession();
        list.reset();
        // The search returns 0 here. The hits must then be ranked by relevance before they are
        // read.
        assertEquals(0, list.fullTextSearch("fruit"));
        list.sortByRelevance(list.getCurrentIndex(), "fruit", list.prepareSortingResults("fruit"));
        // After sorting, the word that matches the query itself comes first, ahead of the entries
        // that only mention it.
        assertEquals(Arrays.asList("fruit", "apple", "banana", "tree"), rows(list));
    }

    @Test
    public void rendersAnArticleWithLinksSoundIconsAndPictures() throws Exception {
        DictionaryManager dm = load();
        TranslateActivity screen = open(dm, "apple");
        String html = page(screen);
        // S1 marks the headword span and S2 the pronunciation; wbr tags let the transcription
        // break across lines.
        assertTrue(html.contains("<span class = \"S1\">apple</span>"));
        assertTrue(html.contains("<span class=\"S2\">/<wbr>ˈæp(ə)l/<wbr></span>"));
        // The link passes 5, fruit's position in the full list (apple 0 … fruit 5), along with its
        // text.
        assertTrue(html.contains("<a onClick=\"l(0,5,0,'false','fruit');\"><span class = \"S4\">fruit</span></a>"));
        assertTrue(html.contains("<img src=\"data:image/png;base64,"));
        assertTrue(html.contains("alt=\"sound\" onClick=\"s(0,0);\"/>"));
        // The picture comes from the app's local image server.
        Matcher picture = Pattern.compile("src=\"(http://localhost:\\d+/[^\"]+)\"").matcher(html);
        assertTrue(picture.find());
        byte[] png = read(new URL(picture.group(1)).openStream());
        // The first four bytes are the PNG signature, read as ISO-8859-1 so byte 0x89 maps to one
        // char.
        assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));
        // Bytes 16 to 19 hold the IHDR width in big-endian order, so a 32 px width shows up in
        // byte 19 alone.
        assertEquals(32, png[19]); // its width
        // A tapped link opens its word.
        tap(screen, "link:/0?id=5&type=0&self=false#fruit");
        Host.waitFor(() -> page(screen).contains("<span class = \"S1\">fruit</span>"));
        assertTrue(page(screen).contains("<span class = \"S1\">fruit</span>"));
    }

    @Test
    public void wordIconThatFitsKeepsALiveBitmap() throws Exception {
        // apple's 32x32 picture fits the 48 px icon at density 1, so it is not scaled
        BitmapDrawable icon = load().getSession().getIcon(0);
        assertEquals(32, icon.getBitmap().getWidth());
        // An unscaled icon keeps the bitmap it was decoded into, and that bitmap must still be
        // usable.
        assertFalse(icon.getBitmap().isRecycled());
    }

    @Test
    public void playsAWordsSound() throws Exception {
        final List<byte[]> played = new ArrayList<byte[]>();
        final List<AudioFormat> formats = new ArrayList<AudioFormat>();
        // Collects every buffer written to any AudioTrack, along with its format.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            played.add(data);
            formats.add(format);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            TranslateActivity screen = open(load(), "apple");
            tap(screen, "sound:/0?id=0");
            Host.waitFor(() -> !played.isEmpty());
            // Sound 0 is a 400 ms tone: 16-bit mono PCM at 16 kHz.
            assertEquals(1, played.size());
            // 2 bytes a sample × 16000 samples a second × 400/1000 s = 12800 bytes, all in one
            // write.
            assertEquals(2 * 16000 * 400 / 1000, played.get(0).length);
            assertEquals(16000, formats.get(0).getSampleRate());
        } finally {
            // The listener is registered statically, so it is removed even when an assertion
            // fails, before it can see another test's audio.
            ShadowAudioTrack.removeAudioDataListener(listener);
            // the player takes the next sound once this one has played
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void morphologyLeadsTheSearchToTheBaseForm() throws Exception {
        WordSearcher list = load().getCurrentSession();
        // DictionaryActivity.openTypedWord: "ran" is not a headword, its base form is.
        WordItem item = list.getItemAt("ran", -1, true);
        assertEquals("run", item.getKey());
        assertEquals(8, item.getPosition());
    }

    @Test
    public void baseDownloadChecksTheCrc() throws Exception {
        load();
        byte[] base = read(RuntimeEnvironment.getApplication().getAssets().open("base/DICT.sdc"));
        assertTrue(crcValid(base));
        // Flipping one bit at offset 500 must make the checksum fail.
        base[500] ^= 1;
        assertFalse(crcValid(base));
    }

    @Test
    public void spellingWithoutHitsListsNothing() throws Exception {
        WordSearcher list = load().getCurrentSession();
        list.reset();
        list.spellingSearch("xylophone");
        // the empty result list, not the whole dictionary, is what "did you mean" reads
        assertEquals(WordListType.eWordListType_RegularSearch, list.getCurrentType());
        // The search ends on an empty result list rather than falling back to the full list.
        assertEquals(0, list.getCount());
    }

    @Test
    public void tappedWordOpensItsArticleAndALinkWithoutTargetStays() throws Exception {
        TranslateActivity screen = open(load(), "apple");
        WebView web = screen.findViewById(R.id.translate_web);
        // Id 42 is given a target that does not exist. The screen must not stay busy after idling.
        tap(screen, "link:/0?id=42&type=0&self=false#nothing");
        Host.idle();
        assertFalse(screen.isBusy());
        // functions.js hands a tapped word of the text to the bridge with the style of its span.
        ((JavaScriptEvrivo) shadowOf(web).getJavascriptInterface("Android")).translate("tree.", "S0");
        Host.waitFor(() -> page(screen).contains("<span class = \"S1\">tree</span>"));
        assertTrue(page(screen).contains("<span class = \"S1\">tree</span>"));
    }

    @Test
    public void resumedDownloadContinuesTheCrc() throws Exception {
        load();
        byte[] base = read(RuntimeEnvironment.getApplication().getAssets().open("base/DICT.sdc"));
        // initKeys is called before any checksum is built, with the base's name.
        DownloadChecksum.initKeys("DICT");
        // cut inside the resource block, and after it
        for (int cut : new int[] {130, 1000}) {
            DownloadChecksum before = new DownloadChecksum();
            // true clears any saved progress; the resumed checksum below passes false to load what
            // saveProgress stored.
            before.loadOrClearProgress(RuntimeEnvironment.getApplication(), true);
            before.processChunk(Arrays.copyOf(base, cut), cut);
            before.saveProgress(RuntimeEnvironment.getApplication());
            DownloadChecksum resumed = new DownloadChecksum();
            resumed.loadOrClearProgress(RuntimeEnvironment.getApplication(), false);
            resumed.processChunk(Arrays.copyOfRange(base, cut, base.length), base.length - cut);
            // The CRC is inverted at the end of the stream, and only then is it compared.
            resumed.invertCrc();
            assertTrue(resumed.isCrcValid());
        }
    }

    /** Feeds the file as DownloadThread does, in network-sized chunks. */
    private static boolean crcValid(byte[] file) {
        DownloadChecksum checksum = new DownloadChecksum();
        // Chunks of 100 bytes with a shorter tail: a 1050-byte file ends with a 50-byte chunk, and
        // the length passed always matches the array.
        for (int off = 0; off < file.length; off += 100)
            checksum.processChunk(Arrays.copyOfRange(file, off, Math.min(file.length, off + 100)), Math.min(100, file.length - off));
        checksum.invertCrc();
        return checksum.isCrcValid();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns -1; n can be less than the buffer size, so only n bytes are
        // written.
        for (int n; (n = in.read(buf)) != -1;)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
