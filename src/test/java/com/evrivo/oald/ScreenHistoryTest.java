/*
 * Checks the dictionary tab's history button. It is hidden before anything was viewed and shown
 * after apple and then dog were opened, dog through a link in apple's article. It opens a separate
 * history activity that lists the words newest first, opens one of them as its own article
 * activity, and clears all of them after a confirmation. Resuming the home afterwards hides the
 * button again.
 */
package com.evrivo.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenHistoryTest {
    /** apple, then dog through a link: the history button lists both, opens apple, and clears them after asking. */
    @Test
    public void historyListsShownWordsOpensOneAndClears() throws Exception {
        Host.prepare();
        OALDTabActivity home = Host.home();
        TabGroupActivity tab = (TabGroupActivity) Host.openTab(home, MainTab.dictionary);
        DictionaryActivity dictionary = (DictionaryActivity) Host.screen(tab);
        View historyButton = dictionary.findViewById(R.id.history);
        // A fresh app has no history, so the button starts hidden.
        assertEquals(View.GONE, historyButton.getVisibility());
        Host.click(dictionary.listView, 0);
        TranslateActivity article = (TranslateActivity) Host.screen(tab);
        Host.page(article.webView);
        Host.tap(article.webView, "link:/0?id=3&type=0&self=false#dog");
        Host.page(article.webView);
        Host.finish(article);
        // The button's visibility is checked once the group is back on the dictionary screen.
        assertEquals(View.VISIBLE, historyButton.getVisibility());

        historyButton.performClick();
        // The history screen starts outside the tab group. The home is paused as that screen would
        // cover it, and resuming it at the end makes it check the history again.
        new Instrumentation().callActivityOnPause(home);
        HistoryActivity history = Host.start(Host.nextStarted());
        ListView list = history.findViewById(R.id.list);
        // Newest first: dog was shown after apple.
        assertEquals("dog\napple\n", Host.text(list));
        // Row 1 is apple, whose page holds firm.
        Host.click(list, 1);
        TranslateActivity opened = Host.start(Host.nextStarted());
        assertTrue(Host.page(opened.webView).contains(">firm<"));

        history.findViewById(R.id.btn_clear_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Clearing the history also closes the history screen.
        assertTrue(history.isFinishing());
        new Instrumentation().callActivityOnResume(home);
        assertEquals(View.GONE, historyButton.getVisibility());
    }
}
