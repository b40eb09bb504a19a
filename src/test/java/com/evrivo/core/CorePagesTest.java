/*
 * Robolectric tests of the about and help screens, checking the HTML each hands to its web view.
 * page() prepares Host, starts the screen from the intent and waits for the web view's last
 * loadDataWithBaseURL, because the page arrives from background work.
 */
package com.evrivo.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evrivo.oald.AboutActivity;
import com.evrivo.oald.CustomHelpActivity;
import com.evrivo.oald.Host;
import com.oxford.oald.common.gp.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The about and help pages: HelpPageLoader reads them from the assets in the background and fills their
 * placeholders before the page is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CorePagesTest {
    private static String page(Intent intent) throws Exception {
        Host.prepare();
        Activity screen = Host.start(intent);
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.translate_web));
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theAboutPageShowsNameVersionAndYear() throws Exception {
        String page = page(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        assertTrue(page, page.contains("<h3>Learner's Dictionary</h3>"));
        assertTrue(page, page.contains("Version 1.0"));
        // The year is read from the calendar when the test runs, so the page must carry the
        // current year and not a fixed one.
        assertTrue(page, page.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        // No "$[" must be left on the page, so every placeholder in the asset was replaced.
        assertFalse(page, page.contains("$["));
    }

    @Test
    public void aHelpPageIsShown() throws Exception {
        // The help screen picks its page from the "helpFileName" extra, here "howto".
        String page = page(new Intent(RuntimeEnvironment.getApplication(), CustomHelpActivity.class)
                .putExtra("helpFileName", "howto"));
        assertTrue(page, page.contains("How to use"));
    }
}
