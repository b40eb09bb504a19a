package com.evrivo.oald;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app as Android does, from its launcher, under Robolectric,
 * and prints what each screen shows on the way to the home tabs: catalogue, "Try", dictionary tab.
 * Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Host.prepare();
        Host.start(new Intent(Intent.ACTION_MAIN).setClassName("com.oxford.oald.common.gp", EvriVoTabActivity.class.getName()));
        Activity catalog = Host.start(Host.nextStarted());
        show(catalog);

        ListView products = Host.find(catalog.getWindow().getDecorView(), ListView.class);
        int trial = products.getCount() - 1;
        System.out.println("> tap: " + products.getItemAtPosition(trial));
        products.performItemClick(products.getChildAt(trial), trial, products.getItemIdAtPosition(trial));
        Host.idle();
        OALDTabActivity home = Host.start(Host.nextStarted());
        Host.waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
        show(Host.screen(Host.openTab(home, MainTab.dictionary)));
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(Host.text(screen.getWindow().getDecorView()));
    }
}
