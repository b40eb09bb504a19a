/*
 * Drives the settings tab of a fully bought home, set up by SettingsTestBase, through its list
 * rows: the child screens and the dialog that rows open, the news flag row, the entry-view choices
 * that reach the dictionary article's page, and the theme that colours both tabs. Each test taps a
 * row with tap, which idles the main thread and returns whatever screen the tab's group shows
 * afterwards.
 */
package com.evrivo.oald.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.evrivo.oald.Host;
import com.evrivo.oald.MainTab;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest extends SettingsTestBase {
    @Test
    public void theListOpensEachChildScreenAndSwitchesFlags() {
        ActivityGroup group = settings();
        Activity root = Host.screen(group);
        // Each tap goes through root's list, not the child screen just shown, and the asserts
        // check both the new screen's title and its class.
        assertEquals("Entry view", text(tap(group, root, 0), R.id.title));
        assertEquals(SettingsViewActivity.class, Host.screen(group).getClass());
        assertEquals("Sounds", text(tap(group, root, 1), R.id.title));
        assertEquals(SettingsSoundActivity.class, Host.screen(group).getClass());
        assertEquals("Pictures", text(tap(group, root, 2), R.id.title));
        assertEquals(SettingsImageActivity.class, Host.screen(group).getClass());
        tap(group, root, 3);
        // Row 3 opens a dialog rather than a screen, and its list offers two themes.
        assertEquals(2, dialog().getListView().getAdapter().getCount());

        // Row 7 is the news flag: its subtitle flips from On to Off, and the stored setting
        // follows it.
        assertEquals("On", state(root, 7));
        tap(group, root, 7);
        assertEquals("Off", state(root, 7));
        assertFalse(SettingsActivity.isNewsEnabled(app));
    }

    @Test
    public void myViewChoicesAreSavedAndChangeTheArticle() throws Exception {
        // The view settings keep the preferences of the app they first served; this test's app is a new one.
        ReflectionHelpers.setStaticField(ViewSettings.class, "instance", null);
        ActivityGroup group = settings();
        // Row 3 of the view settings starts checked, and one click unchecks it.
        ListView rows = tap(group, Host.screen(group), 0).findViewById(R.id.list);
        assertTrue(rows.isItemChecked(3));
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        assertFalse(rows.isItemChecked(3));

        // Leaving the tab saves the choices; the article then hides the other sections only.
        ActivityGroup dictionary = Host.openTab(home.get(), MainTab.dictionary);
        Activity words = Host.screen(dictionary);
        tap(dictionary, words, 0);
        WebView page = Host.find(Host.screen(dictionary).getWindow().getDecorView(), WebView.class);
        Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The page's script lists the hidden sections as tagsToHide = new Array(...), and group 1
        // captures the quoted names inside the parentheses. The asserts then check which names
        // appear: phonetics must be there and examples must not.
        Matcher hidden = Pattern.compile("tagsToHide = new Array\\((.*)\\)").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(hidden.find());
        assertFalse(hidden.group(1).contains("\"examples\""));
        assertTrue(hidden.group(1).contains("\"phonetics\""));
        assertTrue(SettingsActivity.hasPendingChange(app));
    }

    @Test
    public void themeChoiceIsSavedAndApplied() {
        ActivityGroup group = settings();
        Activity root = Host.screen(group);
        tap(group, root, 3);
        // Item 0 of the theme dialog is the sepia theme; after idling, the settings root's
        // background is that colour.
        shadowOf(dialog()).clickOnItem(0);
        Host.idle();
        int sepia = app.getResources().getColor(R.color.color_theme_sepia);
        assertEquals(sepia, ((ColorDrawable) root.findViewById(R.id.parentFon).getBackground()).getColor());

        // The dictionary tab, opened after the choice, takes the same background colour.
        Activity words = Host.screen(Host.openTab(home.get(), MainTab.dictionary));
        assertEquals(sepia, ((ColorDrawable) words.findViewById(R.id.parentFon).getBackground()).getColor());
    }
}
