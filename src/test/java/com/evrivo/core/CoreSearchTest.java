/*
 * Robolectric tests of word lookup and of the five search kinds, all on the full edition's engine
 * from CoreArticleTest.engine(). search() sends a WordSearchRequest, then idles the main looper in
 * 350 ms steps until the callback reports an index. It reads the session's list and selects
 * dictionary 0 again, so each search in the same test starts from the word list.
 */
package com.evrivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrivo.core.search.SearchType;
import com.evrivo.core.search.WordSearchRequest;
import com.evrivo.oald.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Word lookup in the current list, and the searches a request runs through SearchHandler: the engine reports
 * hits and the end by messages (350 ms later), and the result list becomes the session's current list.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreSearchTest {
    @Test
    public void aWordIsFoundByItsTextOrByAForm() throws Exception {
        DictionaryManager manager = CoreArticleTest.engine();
        WordSearcher session = manager.getCurrentSession();
        // Lookup ignores case: "Dog" finds the entry keyed "dog".
        assertEquals("dog", session.getWordItem("Dog", false).getKey());
        // "ran" is found through morphology, as a form: no exact match
        WordItem ran = session.getWordItem("ran", true);
        assertEquals("run", ran.getKey());
        // isExactMatch is true for a direct hit on the typed text and false for a hit found only
        // as a form.
        assertTrue(AppHelper.isExactMatch(session, session.getWordItem("Dog", true), "Dog"));
        assertFalse(AppHelper.isExactMatch(session, ran, "ran"));
    }

    @Test
    public void eachSearchKindListsItsMatches() throws Exception {
        DictionaryManager manager = CoreArticleTest.engine();
        assertEquals("[banana, bread]", search(manager, SearchType.WILL_CARD, "b*"));
        assertEquals("[house]", search(manager, SearchType.FUZZY, "hause"));
        assertEquals("[dog]", search(manager, SearchType.ANAGRAM, "god"));
        assertEquals("[tree]", search(manager, SearchType.SPELLING, "tre"));
        assertEquals("[bread]", search(manager, SearchType.FULL_TEXT, "flour"));
    }

    private static String search(DictionaryManager manager, SearchType type, String text) throws Exception {
        WordSearcher session = manager.getCurrentSession();
        // -1 means the callback has not fired yet; the array lets the lambda write the value.
        int[] result = {-1};
        WordSearchRequest request = new WordSearchRequest(text, type, session.getCurrentIndex());
        request.setCallback(index -> result[0] = index);
        manager.runSearch(request);
        Host.waitFor(() -> {
            // Each poll moves the main looper on by 350 ms, so the engine's delayed hit and end
            // messages are delivered.
            ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
            return result[0] != -1;
        });
        // The callback must report index 0.
        assertEquals(0, result[0]);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < session.getCount(); i++)
            words.add(session.getWord(i));
        // back to the word list, as the dictionary screen does
        session.selectDictionary(0);
        return words.toString();
    }
}
