/*
 * Runs PurchaseActivity and BillingHelper against BillingServiceStandIn, which setUp registers as
 * the answer to BillingHelper's bind Intent, with a plain Activity as the caller. purchase() takes
 * one request from launch to result. start() launches the screen as the app does and waits until
 * the screen either finishes or asks to open the store's purchase screen. For a buy,
 * buyScreenAnswer() builds that store screen, and its result is fed back through onActivityResult.
 * Queries on the service run off the main thread through offMain.
 */
package com.torvibex.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.evrivo.oald.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Google Play billing as the app uses it, against the Play stand-in: the purchase screen
 * (PurchaseActivity) and the price list and purchase listing (BillingHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class BillingPurchaseTest {
    private BillingServiceStandIn store;
    private Activity host;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the service's binder for the bind Intent makes the app's bindService reach
        // this same instance, so approvePurchases on store changes what the app sees.
        store = Robolectric.setupService(BillingServiceStandIn.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingHelper.createBindIntent(),
                new ComponentName(app, BillingServiceStandIn.class), store.onBind(null));
        // The bare activity only serves as the caller that starts PurchaseActivity for a result.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void purchaseIsRefusedUnlessTheStoreLetsItThrough() throws Exception {
        // Purchases are not approved yet, so the store screen answers cancelled and the listing
        // stays empty.
        ShadowActivity refused = purchase(BillingHelper.REQUEST_CODE_BUY, "full");
        assertEquals(Activity.RESULT_CANCELED, refused.getResultCode());
        assertEquals(ResponseCode.USER_CANCELED, refused.getResultIntent().getSerializableExtra(BillingHelper.RESPONSE_CODE));
        assertTrue(offMain(() -> new BillingHelper(host).getPurchases()).purchases.isEmpty());

        store.approvePurchases(true);
        ShadowActivity bought = purchase(BillingHelper.REQUEST_CODE_BUY, "full");
        assertEquals(Activity.RESULT_OK, bought.getResultCode());
        PurchaseData data = (PurchaseData) bought.getResultIntent().getSerializableExtra("INAPP_PURCHASE_DATA");
        assertEquals("full", data.productId);
        assertEquals("full", bought.getResultIntent().getStringArrayListExtra(BillingHelper.PURCHASE_INFO).get(0));
        // The store keeps it: a restore lists it, and buying it again is answered "already owned"
        assertEquals(data.purchaseToken, offMain(() -> new BillingHelper(host).getPurchases()).purchases.get(0).purchaseToken);
        // Buying an owned SKU is refused when the buy intent is requested, so the screen finishes
        // without opening the store screen.
        assertEquals(ResponseCode.ALREADY_OWNED, purchase(BillingHelper.REQUEST_CODE_BUY, "full").getResultIntent()
                .getSerializableExtra(BillingHelper.RESPONSE_CODE));
    }

    @Test
    public void purchaseAnswerForAnotherRequestIsRefused() throws Exception {
        store.approvePurchases(true);
        Intent earlier = buyScreenAnswer(start(BillingHelper.REQUEST_CODE_BUY, "full"));
        PurchaseActivity second = start(BillingHelper.REQUEST_CODE_BUY, "demo");
        buyScreenAnswer(second);
        // The answer from the earlier purchase of full is fed to the screen that is buying demo.
        // The screen must refuse it as DEVELOPER_ERROR, because the answer belongs to another
        // request.
        shadowOf(second).callOnActivityResult(BillingHelper.REQUEST_CODE_BUY, Activity.RESULT_OK, earlier);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertEquals(ResponseCode.DEVELOPER_ERROR, shadowOf(second).getResultIntent().getSerializableExtra(BillingHelper.RESPONSE_CODE));
    }

    @Test
    public void priceListAndOwnershipAnswers() throws Exception {
        ProductDetailsResult prices = offMain(() -> new BillingHelper(host).getSkuDetails(Arrays.asList("full")));
        assertEquals("full", prices.products.get(0).productId);
        assertEquals("$0.99", prices.products.get(0).price);

        // Ownership check (111) and store details (333) each answer their own question
        assertEquals(0, purchase(BillingHelper.REQUEST_CODE_CHECK_OWNERSHIP, "full").getResultIntent().getIntExtra(BillingHelper.RESPONSE_CODE, -1));
        assertTrue(purchase(BillingHelper.REQUEST_CODE_FETCH_STORE_DETAILS, "full").getResultIntent()
                .getStringArrayListExtra(BillingHelper.PURCHASE_INFO).get(0).contains("\"price\":\"$0.99\""));
        store.approvePurchases(true);
        purchase(BillingHelper.REQUEST_CODE_BUY, "full");
        // After the purchase, the same ownership check answers 1 instead of 0.
        assertEquals(1, purchase(BillingHelper.REQUEST_CODE_CHECK_OWNERSHIP, "full").getResultIntent().getIntExtra(BillingHelper.RESPONSE_CODE, -1));
    }

    @Test
    public void withoutTheStoreBothQueriesTellItIsUnavailable() throws Exception {
        // Declaring the bind action unbindable makes bindService fail, so both queries must answer
        // SERVICE_UNAVAILABLE.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BillingHelper.createBindIntent().getAction());
        assertEquals(ResponseCode.SERVICE_UNAVAILABLE, offMain(() -> new BillingHelper(host).getPurchases()).responseCode);
        assertEquals(ResponseCode.SERVICE_UNAVAILABLE, offMain(() -> new BillingHelper(host).getSkuDetails(Arrays.asList("full"))).responseCode);
    }

    /** Runs PurchaseActivity for one action as the app launches it, through the store's screen, to its answer. */
    private ShadowActivity purchase(int action, String sku) throws Exception {
        PurchaseActivity activity = start(action, sku);
        // Only a buy goes through the store screen, and only while the activity is still waiting.
        // A buy refused as already owned has finished by this point.
        if (action == BillingHelper.REQUEST_CODE_BUY && !activity.isFinishing()) {
            Intent answer = buyScreenAnswer(activity);
            shadowOf(activity).callOnActivityResult(BillingHelper.REQUEST_CODE_BUY,
                    answer.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        }
        Host.waitFor(activity::isFinishing);
        return shadowOf(activity);
    }

    private PurchaseActivity start(int action, String sku) throws Exception {
        // putStringArrayListExtra needs an ArrayList, so the single SKU is wrapped in one.
        ArrayList<String> skus = new ArrayList<String>(Arrays.asList(sku));
        if (action == BillingHelper.REQUEST_CODE_BUY)
            BillingHelper.launchPurchaseFlow(host, skus);
        else
            host.startActivityForResult(new Intent(host, PurchaseActivity.class).putStringArrayListExtra(BillingHelper.PURCHASE_INFO, skus)
                    .putExtra(BillingHelper.BILLING_ACTION, action), action);
        // Robolectric records the started activity without running it, so the screen is built here
        // from the recorded Intent.
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The screen either finishes by itself or launches the store's IntentSender for a buy, and
        // the test waits for whichever happens.
        Host.waitFor(() -> activity.isFinishing() || shadowOf(activity).getLastIntentSenderRequest() != null);
        return activity;
    }

    /** The store's purchase screen, which the purchase screen's buy intent opened, and its answer. */
    private static Intent buyScreenAnswer(PurchaseActivity activity) {
        // The IntentSender must have been launched with the buy request code, the code that the
        // later onActivityResult call passes back.
        assertEquals(BillingHelper.REQUEST_CODE_BUY, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Launching the PendingIntent shows up as the next started activity. Building
        // BuyScreenStandIn from it gives the answer the service put in the Intent's extras.
        Activity screen = Robolectric.buildActivity(com.android.vending.billing.BuyScreenStandIn.class, Host.nextStarted()).setup().get();
        return shadowOf(screen).getResultIntent();
    }

    static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on its own thread while Host.waitFor polls on the test thread until it is
        // done. get() then returns the result, or rethrows the call's exception wrapped in
        // ExecutionException.
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        Host.waitFor(task::isDone);
        return task.get();
    }
}
