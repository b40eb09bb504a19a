/*
 * Boots the app through its launcher intent under Robolectric, against a local server on shipped
 * data, then walks the screens as a user would and prints each one's visible text. Control passes
 * from the launcher to the catalogue, then to its last entry, the home tabs and the dictionary
 * tab. Each step takes the intent that Host recorded as next started and starts it, so the steps
 * must run in this order. With the system property word set, it also types the word, presses Go
 * and prints the plain text of the article that opens.
 */
package com.evrivo.oald;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.text.Html;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app as Android does, from its launcher, under Robolectric,
 * with the server stand-in up, and prints what each screen shows on the way to the home tabs: catalogue, "Try",
 * dictionary tab.
 * Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        // The host's part: the server stand-in on its shipped data, where the app's server settings point.
        LocalServer server = Host.serveShipped();
        Host.prepare();
        // The launcher screen itself is not kept: it only queues the catalogue, which the next
        // line starts from the recorded intent.
        Host.start(new Intent(Intent.ACTION_MAIN).setClassName("com.oxford.oald.common.gp", EvriVoTabActivity.class.getName()));
        Activity catalog = Host.start(Host.nextStarted());
        show(catalog);

        ListView products = Host.find(catalog.getWindow().getDecorView(), ListView.class);
        // The last list entry is tapped, so with 3 entries trial is 2. getChildAt uses the same
        // index, so this relies on that row being laid out as a child.
        int trial = products.getCount() - 1;
        System.out.println("> tap: " + products.getItemAtPosition(trial));
        products.performItemClick(products.getChildAt(trial), trial, products.getItemIdAtPosition(trial));
        // Idling runs the work the click queued, so the home intent has been started before
        // nextStarted reads it.
        Host.idle();
        OALDTabActivity home = Host.start(Host.nextStarted());
        // The home screen chooses its current tab asynchronously, so the dictionary tab is opened
        // only after a tag is set.
        Host.waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
        DictionaryActivity dictionary = (DictionaryActivity) Host.screen(Host.openTab(home, MainTab.dictionary));
        show(dictionary);

        // -Dword=X: types X, opens the word with the Go key and prints its article's text.
        String word = System.getProperty("word");
        if (word != null) {
            System.out.println("> type: " + word);
            dictionary.searchEdit.setText(word);
            // The suggestion list is filled by delayed work, so a plain idle would not be enough
            // here.
            Host.waitForDelayed(() -> dictionary.listView.getAdapter() != null);
            show(dictionary);
            System.out.println("> Go");
            dictionary.searchEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
            Host.idle();
            // The article takes the dictionary's place inside the same ActivityGroup, so the
            // parent group's current screen is read.
            Activity article = Host.screen((ActivityGroup) dictionary.getParent());
            if (article instanceof TranslateActivity) {
                String html = Host.page(((TranslateActivity) article).webView);
                // Keeps only the part between the two markers; a page without "CONTENT BEGIN -->"
                // has no index 1 and ends the run with an exception.
                html = html.split("CONTENT BEGIN -->")[1].split("<!-- CONTENT END")[0];
                System.out.println("== TranslateActivity ==");
                // Html.fromHtml leaves U+FFFC where images were, so removing it leaves only the
                // readable text.
                System.out.println(Html.fromHtml(html).toString().replace("\uFFFC", "").trim());
            }
        }
        server.stop();
    }

    /**
     * Prints a heading with the screen's class name, then every text found under its decor view.
     */
    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(Host.text(screen.getWindow().getDecorView()));
    }
}
