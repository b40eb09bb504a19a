package com.evrivo.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
        Host.waitFor(() -> search.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return search;
    }

    private static RealStartTranslateActivity send(String text) throws Exception {
        Host.start(new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), StartTranslateActivity.class)
                .putExtra(Intent.EXTRA_TEXT, text));
        // It hands the text on and closes.
        return Host.start(Host.nextStarted());
    }

    /** Another app sends a text: its dictionary words are listed, and a tap opens one's article. */
    @Test
    public void wordsOfTheTextAreListedAndOpen() throws Exception {
        translate("The cat chased a dog.");
        SimilarItemsActivity similar = Host.start(Host.nextStarted());
        ListView list = similar.findViewById(R.id.list);
        assertEquals("cat\ndog\n", Host.text(list));
        Host.click(list, 1);
        TranslateActivity article = Host.start(Host.nextStarted());
        assertTrue(Host.page(article.webView).contains(">legs<"));
    }

    @Test
    public void oneWordOpensItsArticle() throws Exception {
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
        RealStartTranslateActivity search = translate("xyzzy plugh");
        assertEquals("No results\n", Host.text(search.getWindow().getDecorView()));
        assertNull(Host.nextStarted());
    }
}
