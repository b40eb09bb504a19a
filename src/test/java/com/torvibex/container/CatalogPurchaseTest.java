/*
 * Tests the catalogue and product screens end to end. fresh() resets the static purchase state
 * before each test, store() binds the billing service class in place of Play, and catalog() starts
 * the app from its launcher. buy() clicks Buy and plays Android's part, passing each screen's
 * result back to the screen that asked for it. The tests then read the screen and dialog texts,
 * the stored purchase state and the activity the launcher starts next. Tests that never call
 * store() have no billing service to bind, which is how the failed purchase comes about.
 */
package com.torvibex.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.android.vending.billing.BillingServiceStandIn;
import com.evrivo.oald.EvriVoTabActivity;
import com.evrivo.oald.Host;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.RegistrationActivity;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.oxford.oald.common.gp.R;
import com.torvibex.vending.BillingHelper;
import com.torvibex.vending.PurchaseActivity;

import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Product screen, buying through the Play billing stand-in, launching what was bought, restoring purchases. */
@RunWith(RobolectricTestRunner.class)
public class CatalogPurchaseTest {
    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** Host.prepare, and a start as in a new process. */
    static void fresh() throws Exception {
        Host.prepare();
        // No purchase tasks of an earlier test's catalogue.
        CatalogFragment.restoreTask = null;
        CatalogFragment.priceTask = null;
        PurchaseStateStore.setDisabled(false);
        // A fresh queue for background tasks, as in a new process: a task of an earlier test may
        // still wait for a main-thread message that test never ran.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    /** The Play billing stand-in, bound as Play would be. */
    static BillingServiceStandIn store() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created by Robolectric, and its binder is registered for the intent
        // BillingHelper binds with, so the app's bindService gets this service.
        BillingServiceStandIn store = Robolectric.setupService(BillingServiceStandIn.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingHelper.createBindIntent(),
                new ComponentName(app, BillingServiceStandIn.class), store.onBind(null));
        return store;
    }

    /** Starts the app from its launcher: with nothing bought it opens the catalogue. */
    static CatalogActivity catalog() throws Exception {
        Host.start(new Intent(RuntimeEnvironment.getApplication(), EvriVoTabActivity.class));
        // The launcher starts one activity, the catalogue, which is started here and returned.
        return Host.start(Host.nextStarted());
    }

    static String text(Activity screen) {
        return Host.text(screen.getWindow().getDecorView());
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string stands for no dialog or a dismissed one, so tests can call contains on
        // the result without a null check.
        return dialog == null || !dialog.isShowing() ? "" : Host.text(dialog.getWindow().getDecorView());
    }

    /** Taps a row of the catalogue list. */
    static void tap(CatalogActivity catalog, int row) {
        ListView list = Host.find(catalog.getWindow().getDecorView(), ListView.class);
        // The item id is taken from the adapter, so listeners that use the id get the real one.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Host.idle();
    }

    /** The product screen of the catalogue's first product (the full dictionary), one pane. */
    static ProductActivity fullProduct(CatalogActivity catalog) throws Exception {
        tap(catalog, 0);
        // Row 0's tap starts the product screen, which is started here and returned.
        return Host.start(Host.nextStarted());
    }

    /**
     * Taps Buy and plays Android's part: the purchase screen runs, and each screen's result goes
     * back to the one that asked for it.
     */
    static void buy(Activity caller) throws Exception {
        caller.findViewById(R.id.buy).performClick();
        // The Buy click starts PurchaseActivity; its request is kept so the result can be returned
        // to the caller at the end.
        Intent request = Host.nextStarted();
        PurchaseActivity purchase = Host.start(request);
        ShadowActivity shadow = shadowOf(purchase);
        // The purchase screen either launches the store's screen through an intent sender or
        // finishes without one.
        Host.waitFor(() -> shadowOf(purchase.getApplication()).peekNextStartedActivity() != null || purchase.isFinishing());
        if (!purchase.isFinishing()) {
            Activity screen = Host.start(Host.nextStarted());
            // The store screen's result code and data are fed back under the request code that the
            // purchase screen used for its intent sender request.
            shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode,
                    shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            Host.waitFor(purchase::isFinishing);
        }
        // Finally, the purchase screen's result goes to the caller under the original request, as
        // Android would deliver it.
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        Host.idle();
    }

    @Test
    public void productScreenOffersBuyAndCancelledPurchaseStaysUnpaid() throws Exception {
        store();
        ProductActivity product = fullProduct(catalog());
        assertTrue(text(product).startsWith("Learner's Dictionary\nBuy\n"
                + "The full dictionary: all entries, examples, pictures and pronunciation, available offline.\n"));

        buy(product);
        // Without approvePurchases the purchase is cancelled: no dialog is shown and the product
        // stays unbought.
        assertEquals("", dialogText());
        assertTrue(text(product).contains("Buy"));
        assertFalse(PurchaseStatus.isPurchased(product, ProductCatalog.getInstance().findProduct("FULL")));
    }

    @Test
    public void purchaseWithoutTheStoreFailsWithItsMessage() throws Exception {
        ProductActivity product = fullProduct(catalog());
        buy(product);
        // There is no store() call here, so no billing service is bound and the purchase ends with
        // its failure message.
        assertTrue(dialogText(), dialogText().contains("Purchase failed."));
        assertTrue(text(product).contains("Buy"));
    }

    @Test
    public void boughtProductLaunchesTheDictionaryWithFullAccess() throws Exception {
        store().approvePurchases(true);
        ProductActivity product = fullProduct(catalog());
        buy(product);
        assertTrue(dialogText(), dialogText().contains("Purchase successful."));
        assertFalse(text(product).contains("Buy"));

        product.findViewById(R.id.launch_app).performClick();
        Intent launch = Host.nextStarted();
        // The launch intent marks that it comes from the catalogue with the from_container extra.
        assertTrue(launch.getBooleanExtra("from_container", false));
        OALDTabActivity home = Host.start(launch);
        Host.waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
        assertTrue(PurchaseStateStore.hasFullAccess(product));

        // The next start goes to the home, no longer to the catalogue.
        Host.start(new Intent(product, EvriVoTabActivity.class));
        // With full access stored, the launcher now starts RegistrationActivity instead of the
        // catalogue.
        assertEquals(RegistrationActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void purchasesComeBackSilentlyOnResumeAndFromTheMenuWithTheirList() throws Exception {
        store().approvePurchases(true);
        // The product screen is started directly with the product id, not through the catalogue.
        ProductActivity product = Host.start(new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("product_id", "FULL"));
        buy(product);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The app's data is lost (a new install); the store still knows the purchase.
        product.getSharedPreferences("bs", Context.MODE_PRIVATE).edit().clear().commit();

        // With the bs preferences cleared, the catalogue gets the purchase back from the store on
        // resume and marks the product Purchased without showing a dialog.
        CatalogActivity catalog = catalog();
        Host.waitFor(() -> text(catalog).contains("Purchased"));
        assertTrue(text(catalog).contains("Learner's Dictionary\nPurchased\n"));
        assertEquals("", dialogText());

        // The menu's restore, by contrast, shows a dialog listing the restored product.
        shadowOf(catalog).clickMenuItem(R.id.restore_purchasing);
        Host.waitFor(() -> dialogText().contains("Restored purchases"));
        assertEquals("Restored purchases\nLearner's Dictionary\nOK\n", dialogText());
    }

    @Test
    public void restoreWithNothingBoughtSaysSo() throws Exception {
        // The store is bound but holds no purchase, so restore answers with its empty message.
        store();
        CatalogActivity catalog = catalog();
        shadowOf(catalog).clickMenuItem(R.id.restore_purchasing);
        Host.waitFor(() -> dialogText().contains("No purchases found."));
        assertTrue(dialogText(), dialogText().contains("No purchases found."));
    }
}
