/*
 * Tests the information tab and the hidden test-mode dialog on a home created before each test.
 * The news is stored through NewsPrefs before the tab opens, so the tab's list counts it. Each
 * list item opens a screen in the tab's group, and the test finishes that screen before the next
 * click so the list screen is current again. The code typed in the search box opens a dialog whose
 * checkbox state must survive a Save.
 */
package com.evrivo.oald;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.torvibex.component.news.LocalizedText;
import com.torvibex.component.news.NewsArticle;
import com.torvibex.component.news.NewsPrefs;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenInfoTest {
    private OALDTabActivity home;

    @Before
    public void startApp() throws Exception {
        Host.prepare();
        home = Host.home();
    }


    private static WebView webView(android.app.Activity screen) {
        // Returns the first WebView under the screen's decor view, found by its type.
        return Host.find(screen.getWindow().getDecorView(), WebView.class);
    }

    /** How-to page, the news the news check stored, and About, whose feedback link writes an e-mail. */
    @Test
    public void informationTabOpensHelpNewsAndAbout() throws Exception {
        NewsArticle article = new NewsArticle();
        article.setId(7);
        article.setDate(new Date());
        LocalizedText text = new LocalizedText();
        text.setLocale("en");
        text.setTitle("New words added");
        text.setBody("Forty new words this month.");
        article.addLocalized(text);
        // One article in English is stored, just as the news check would store it.
        new NewsPrefs(home).storeNews(Collections.singletonList(article));

        TabGroupActivity tab = (TabGroupActivity) Host.openTab(home, MainTab.information);
        ListView list = Host.screen(tab).findViewById(R.id.list);
        // The "(1)" counts the single stored article.
        assertEquals("How to use\nNews (1)\nAbout\n", Host.text(list));

        Host.click(list, 0);
        assertTrue(Host.page(webView(Host.screen(tab))).contains("<h3>How to use</h3>"));
        // Finishing the screen returns the group to the list, so the next click reaches the list's
        // rows.
        Host.finish(Host.screen(tab));

        Host.click(list, 1);
        NewsActivity news = (NewsActivity) Host.screen(tab);
        ExpandableListView titles = news.getExpandableListView();
        assertTrue(Host.text(titles).startsWith("New words added\n"));
        Host.click(titles, 0);
        // The body is shown as the page text as it is.
        assertEquals("Forty new words this month.", Host.page(webView(news)));
        Host.finish(news);

        Host.click(list, 2);
        WebView about = webView(Host.screen(tab));
        assertTrue(Host.page(about).contains("mailto:feedback@example.com"));
        Host.tap(about, "mailto:feedback@example.com");
        Intent mail = Host.nextStarted();
        // The mailto tap starts a SEND intent rather than a VIEW, with the address as the first
        // entry of the EXTRA_EMAIL array.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void newsIsListedOnlyWhileSwitchedOn() throws Exception {
        // commit writes the setting at once, before the tab builds its list.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("key_news", false).commit();
        ListView list = Host.screen(Host.openTab(home, MainTab.information)).findViewById(R.id.list);
        assertEquals("How to use\nAbout\n", Host.text(list));
    }

    /** The code typed in the search box opens the test mode dialog; Save keeps the news test flag. */
    @Test
    public void testModeCodeOpensItsDialog() throws Exception {
        DictionaryActivity dictionary = (DictionaryActivity) Host.screen(Host.openTab(home, MainTab.dictionary));
        // In the first round the box is unchecked; it is checked and saved. The second round must
        // find it checked, which proves that Save stored it.
        for (int i = 0; i < 2; i++) {
            dictionary.searchEdit.setText("*#testmode#");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Typing the code empties the search box.
            assertEquals("", dictionary.searchEdit.getText().toString());
            CheckBox newsDevel = dialog.findViewById(R.id.news_devel);
            assertEquals(i == 1, newsDevel.isChecked());
            newsDevel.setChecked(true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
        }
    }
}
