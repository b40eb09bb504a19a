/*
 * Tests the dictionary tab's search box on the five-word test dictionary: a typed prefix scrolls
 * the list, a misspelling gets suggestions, the full-text switch searches article text, and
 * wildcards filter the list. type() sets the box text, waits until the list has an adapter, and
 * returns the list's text for the test to compare.
 */
package com.evrivo.oald;

import static org.junit.Assert.assertEquals;

import com.evrivo.core.WordItem;
import com.oxford.oald.common.gp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenSearchTest {
    private DictionaryActivity dictionary;

    @Before
    public void openDictionaryTab() throws Exception {
        Host.prepare();
        dictionary = (DictionaryActivity) Host.screen(Host.openTab(Host.home(), MainTab.dictionary));
    }

    private String type(String text) throws InterruptedException {
        dictionary.searchEdit.setText(text);
        // The list is read only once it has an adapter, and the wait runs the delayed work that
        // brings it there.
        Host.waitForDelayed(() -> dictionary.listView.getAdapter() != null);
        return Host.text(dictionary.listView);
    }

    @Test
    public void typedWordIsScrolledTo() throws Exception {
        type("do");
        // In apple, banana, cat, dog, fruit, the first word starting with "do" is dog, at index 3.
        assertEquals(3, dictionary.listView.getSelectedItemPosition());
        assertEquals("dog", ((WordItem) dictionary.listView.getSelectedItem()).getKey());
    }

    @Test
    public void misspeltWordOffersDidYouMean() throws Exception {
        assertEquals("Did you mean:\ndog\n", type("dgo"));
    }

    /** The switch over the list searches the articles' text: "pet" occurs in cat's and dog's. */
    @Test
    public void fullTextModeFindsWordsInArticles() throws Exception {
        dictionary.findViewById(R.id.serachTop).performClick();
        // In full-text mode the matches come under a row naming the dictionary searched.
        assertEquals("English Dictionary\ncat\ndog\n", type("pet"));
    }

    @Test
    public void wildcardSearchListsMatches() throws Exception {
        assertEquals("cat\n", type("c?t"));
        // "?" stands for one letter (c?t finds cat), and "*" for any run of letters (*an* finds
        // banana).
        assertEquals("banana\n", type("*an*"));
    }
}
