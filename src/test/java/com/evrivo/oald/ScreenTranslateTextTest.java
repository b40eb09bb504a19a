/*
 * Tests the share-text entry. send() builds the ACTION_SEND text/plain intent another app would
 * use, checks that it resolves to StartTranslateActivity, starts that screen and returns the
 * RealStartTranslateActivity it starts next. translate() adds a recorded FULL purchase and waits
 * until the search's progress bar is hidden. Each test then follows the next started intent, which
 * leads to a list of similar words, a word's article, the whole-text screen or, with nothing
 * bought, the catalogue.
 */
package com.evrivo.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.evrivo.oald.billing.PurchaseLevel;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.torvibex.container.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenTranslateTextTest {
    private static RealStartTranslateActivity translate(String text) throws Exception {
        Host.prepare();
        PurchaseStateStore.saveState(RuntimeEnvironment.getApplication(), PurchaseLevel.FULL);
        RealStartTranslateActivity search = send(text);
        // The search has ended once its progress bar is no longer visible.
        Host.waitFor(() -> search.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return search;
    }

    private static RealStartTranslateActivity send(String text) throws Exception {
        // Shared as another app shares a text: the intent resolves to this app's screen.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo;
        assertEquals(StartTranslateActivity.class.getName(), target.name);
        // The resolved package and class are set explicitly, so Host.start opens that very screen.
        Host.start(share.setClassName(target.packageName, target.name));
        // It hands the text on and closes.
        return Host.start(Host.nextStarted());
    }

    /** Another app shares a text: it is shown whole, and the button shows a tapped word's article below it. */
    @Test
    public void aTappedWordOfTheTextShowsItsArticle() throws Exception {
        Host.prepare();
        PurchaseStateStore.saveState(RuntimeEnvironment.getApplication(), PurchaseLevel.FULL);
        // A text of several words makes the search screen hand it on to TranslateStrActivity and
        // finish.
        assertTrue(send("The dogs ran home").isFinishing());
        TranslateStrActivity text = Host.start(Host.nextStarted());
        assertEquals("The dogs ran home", text.textView.getText().toString());
        // The tap's offset: Robolectric's text layout measures a line only as a whole.
        text.selectWordAt(6);
        // The button shows the article for dogs, whose page holds legs; offset 6 falls inside that
        // word, which spans offsets 4 to 7.
        text.findViewById(R.id.btn_translate).performClick();
        assertTrue(Host.page(text.webView).contains(">legs<"));
    }

    /** Dictionary words joined without a space are listed, and a tap opens one's article. */
    @Test
    public void wordsOfOneTokenAreListedAndOpen() throws Exception {
        // "cat,dog" is a single token, so both dictionary words found in it are listed.
        translate("cat,dog");
        SimilarItemsActivity similar = Host.start(Host.nextStarted());
        ListView list = similar.findViewById(R.id.list);
        assertEquals("cat\ndog\n", Host.text(list));
        // Row 1 is dog, whose article holds legs.
        Host.click(list, 1);
        TranslateActivity article = Host.start(Host.nextStarted());
        assertTrue(Host.page(article.webView).contains(">legs<"));
    }

    @Test
    public void oneWordOpensItsArticle() throws Exception {
        // bread is in the full dictionary that the recorded purchase gives.
        translate("bread");
        TranslateActivity article = Host.start(Host.nextStarted());
        assertTrue(Host.page(article.webView).contains(">flour<"));
    }

    /** With nothing bought and no trial, the text goes the launcher's way: to the catalogue. */
    @Test
    public void withoutAPurchaseTheCatalogueOpens() throws Exception {
        Host.prepare();
        assertTrue(send("bread").isFinishing());
        assertEquals(CatalogActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void textWithoutDictionaryWordsSaysSo() throws Exception {
        // An empty text finds no dictionary word, so the screen says so and starts nothing.
        RealStartTranslateActivity search = translate("");
        assertEquals("No results\n", Host.text(search.getWindow().getDecorView()));
        assertNull(Host.nextStarted());
    }
}
