/*
 * Tests LicenseService, which receives a Messenger request whose data holds a content URI, and
 * whose authority names the request. setUp clears PurchaseStateStore's static state and routes
 * billing binds to BillingServiceStandIn. It then checks that the service is exported and binds to
 * it. ask sends one request and returns the single reply. assertAnswer joins the reply's response
 * code and the authority of its returned URI, giving for example "result_ok true".
 */
package com.evrivo.oald.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.evrivo.migration.LicenseService;
import com.evrivo.oald.Host;
import com.torvibex.vending.BillingHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The licence service: another app sends "drminfo" over a Messenger to the bound service that the
 * manifest declares, and gets one answer from the Play purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingLicenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Bundle> replies = new ArrayList<Bundle>();
    private BillingServiceStandIn store;
    private Messenger licence;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(PurchaseStateStore.class, "disabled", false);
        ReflectionHelpers.setStaticField(PurchaseStateStore.class, "cachedState", null);
        store = Robolectric.setupService(BillingServiceStandIn.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingHelper.createBindIntent(),
                new ComponentName(app, BillingServiceStandIn.class), store.onBind(null));
        // The manifest must keep the service exported, since other apps bind to it; this fails if
        // that flag changes.
        assertTrue(app.getPackageManager().getServiceInfo(new ComponentName(app, LicenseService.class), 0).exported);
        licence = new Messenger(Robolectric.setupService(LicenseService.class).onBind(new Intent()));
    }

    @Test
    public void drminfoIsAnsweredFromThePlayPurchases() throws Exception {
        // With no purchase in the store, drminfo still succeeds but answers false.
        assertAnswer("result_ok", "false", ask("drminfo"));

        store.approvePurchases(true);
        // A "full" purchase made straight through the AIDL interface makes the next drminfo answer
        // true and store FULL.
        IInAppBillingService.Stub.asInterface(store.onBind(null)).getBuyIntent(3, app.getPackageName(), "full", "inapp", "payload");
        assertAnswer("result_ok", "true", ask("drminfo"));
        assertEquals(PurchaseLevel.FULL, PurchaseStateStore.getState(app));
    }

    @Test
    public void otherRequestsTheTrialAndAMissingStoreGetNoLicence() throws Exception {
        // An authority other than drminfo gets error code 32003.
        assertAnswer("result_error", "32003", ask("other"));

        // With the store disabled, drminfo answers false rather than an error.
        PurchaseStateStore.setDisabled(true);
        assertAnswer("result_ok", "false", ask("drminfo"));

        // When the billing service cannot be bound at all, the reply is an error with value "0".
        shadowOf(app).declareActionUnbindable(BillingHelper.createBindIntent().getAction());
        assertAnswer("result_error", "0", ask("drminfo"));
    }

    private Bundle ask(String authority) throws Exception {
        replies.clear();
        Message request = Message.obtain();
        request.getData().putParcelable("extra_value", Uri.parse("content://" + authority));
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> replies.add(new Bundle(reply.getData()))));
        licence.send(request);
        Host.waitFor(() -> !replies.isEmpty());
        // Each request must get exactly one reply; a second reply fails here.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    private static void assertAnswer(String code, String value, Bundle reply) {
        // Both parts are compared as one joined string, so a failure shows code and value
        // together.
        assertEquals(code + " " + value, reply.getString("extra_response_code") + " " + ((Uri) reply.getParcelable("extra_value")).getAuthority());
    }
}
