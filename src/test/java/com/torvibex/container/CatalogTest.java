/*
 * Drives the catalogue screen under Robolectric through helpers shared with CatalogPurchaseTest:
 * setUp resets state with fresh(), each test builds the screen with catalog(), and text() reads
 * what is visible as newline-joined strings. The assertions compare exact runs of text, so row
 * order and labels matter. Row 0 is the full product and row 1 is the trial. A move to another
 * screen is checked by taking the next started Intent from Host and, where the flow goes on,
 * starting it with Host.start.
 */
package com.torvibex.container;

import static com.torvibex.container.CatalogPurchaseTest.catalog;
import static com.torvibex.container.CatalogPurchaseTest.store;
import static com.torvibex.container.CatalogPurchaseTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.evrivo.oald.Host;
import com.evrivo.oald.MainTab;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.oxford.oald.common.gp.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The catalogue's list in one and two panes, "Try", the context menu and About. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    @Before
    public void setUp() throws Exception {
        CatalogPurchaseTest.fresh();
    }

    @Test
    public void listShowsPricesFromTheStoreAndTryForTheTrial() throws Exception {
        store();
        CatalogActivity catalog = catalog();
        // The prices may not be on the list when the screen first shows, so the test waits for the
        // price text before it compares.
        Host.waitFor(() -> text(catalog).contains("$0.99"));
        // startsWith fixes the row order: the full product with its price comes first, then the
        // trial row, whose price slot reads Try.
        assertTrue(text(catalog).startsWith("Learner's Dictionary\n$0.99\nLearner's Dictionary (trial)\nTry\n"));
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPanesShowTheProductBesideTheListAndTryOpensTheDemoDictionary() throws Exception {
        CatalogActivity catalog = catalog();
        // Without store() the full product shows Not purchased in place of a price. The large
        // qualifier gives the two-pane layout, in which the detail pane for the first row follows
        // the list text.
        assertTrue(text(catalog).contains("Learner's Dictionary\nNot purchased\nLearner's Dictionary (trial)\nTry\n"
                + "Learner's Dictionary\nBuy\nThe full dictionary:"));

        // Selecting row 1 moves the detail pane to the trial product, so the buy button below it
        // opens the demo.
        CatalogPurchaseTest.tap(catalog, 1);
        assertTrue(text(catalog).contains("Learner's Dictionary (trial)\nTry\nTry the dictionary before you buy it."));
        catalog.findViewById(R.id.buy).performClick();
        Intent home = Host.nextStarted();
        assertTrue(home.getBooleanExtra("from_container", false));
        assertTrue(PurchaseStateStore.isDisabled());

        OALDTabActivity tabs = Host.start(home);
        // The tab host fills its tabs after start, so the test waits for a current tab before it
        // opens the dictionary tab.
        Host.waitFor(() -> tabs.getTabHost().getCurrentTabTag() != null);
        String words = text(Host.screen(Host.openTab(tabs, MainTab.dictionary)));
        // The trial dictionary lists these words but lacks bread, which tells it apart from the
        // full dictionary.
        assertTrue(words, words.contains("apple\nbanana\ncat\ndog\nfruit\n"));
        assertFalse(words, words.contains("bread"));
    }

    @Test
    public void contextMenuOffersBuyOrTryAndDetails() throws Exception {
        CatalogActivity catalog = catalog();
        ListView list = Host.find(catalog.getWindow().getDecorView(), ListView.class);
        // Row 1 is asked first and row 0 last, so the latest dialog, which is clicked next, is row
        // 0's menu.
        assertArrayEquals(new String[] {"Try", "Details"}, contextMenu(list, 1));
        assertArrayEquals(new String[] {"Buy", "Details"}, contextMenu(list, 0));

        // Item 1 of row 0's menu is Details, so the started Intent must target ProductActivity
        // with the FULL product id.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent details = Host.nextStarted();
        assertEquals(ProductActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("FULL", details.getStringExtra("product_id"));
    }

    /** Long-presses a row; returns the items of the menu shown. */
    private static String[] contextMenu(ListView list, int row) {
        // The context menu shows as an AlertDialog. idle() lets it appear before getLatestDialog
        // reads it, and its items are then read through the list adapter as strings.
        list.showContextMenuForChild(list.getChildAt(row));
        Host.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] items = new String[menu.getListView().getAdapter().getCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = String.valueOf(menu.getListView().getAdapter().getItem(i));
        return items;
    }

    @Test
    public void aboutFillsItsPlaceholdersAndMailsFeedback() throws Exception {
        CatalogActivity catalog = catalog();
        shadowOf(catalog).clickMenuItem(R.id.about);
        AboutActivity about = Host.start(Host.nextStarted());
        WebView web = Host.find(about.getWindow().getDecorView(), WebView.class);
        String page = Host.page(web);
        // Each placeholder must be filled: the app name, the installed versionName and the
        // registration state, with no $[ marker left in the page.
        assertTrue(page, page.contains("<h3>Learner's Dictionary</h3><p>Version " + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName
                + "</p><p>Registered</p>"));
        assertTrue(page, page.contains("&copy; " + Calendar.getInstance().get(Calendar.YEAR)));
        assertFalse(page, page.contains("$["));

        // Tapping the mailto link must start an Intent that carries the link's address in
        // EXTRA_EMAIL.
        Host.tap(web, "mailto:feedback@example.com");
        Intent mail = Host.nextStarted();
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
