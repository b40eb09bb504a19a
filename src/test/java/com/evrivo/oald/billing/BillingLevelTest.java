/*
 * Tests how the saved purchase level changes what the app does, with Play billing answered by
 * BillingServiceStandIn. setUp clears PurchaseStateStore's static state and routes the billing
 * bind intent to that store. Each test therefore starts with no saved level and a store that
 * refuses purchases until approvePurchases(true) is called. The tests save a level, then drive the
 * launcher, the Open Dictionary API or an article's extra-sound link. They check the screen,
 * reply, toast or dialog that follows, and the level stored afterwards.
 */
package com.evrivo.oald.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.BuyScreenStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.evrivo.core.AppHelper;
import com.evrivo.core.remote.OpenDictionaryAPIService;
import com.evrivo.oald.EvriVoTabActivity;
import com.evrivo.oald.Host;
import com.evrivo.oald.RealStartTranslateActivity;
import com.evrivo.oald.RegistrationActivity;
import com.evrivo.oald.TranslateActivity;
import com.oxford.oald.common.gp.R;
import com.torvibex.container.CatalogActivity;
import com.torvibex.vending.BillingHelper;
import com.torvibex.vending.PurchaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dictionary's purchase level and what it gates: the launcher's way (registration or catalogue),
 * the Open Dictionary API, and the extra sounds, whose purchase prompt buys or restores the full
 * version from the Play stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingLevelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BillingServiceStandIn store;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // Both fields are static, so they are reset here to keep a level or a disable flag set by
        // an earlier test from carrying over.
        ReflectionHelpers.setStaticField(PurchaseStateStore.class, "disabled", false);
        ReflectionHelpers.setStaticField(PurchaseStateStore.class, "cachedState", null);
        store = Robolectric.setupService(BillingServiceStandIn.class);
        // Every bindService with the helper's intent now receives this store's binder, so the app
        // and the test act on the same store object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingHelper.createBindIntent(),
                new ComponentName(app, BillingServiceStandIn.class), store.onBind(null));
    }

    @Test
    public void levelChoosesRegistrationOrCatalogueAndOpensTheApi() throws Exception {
        // With no level saved, the launcher opens the catalogue, and the API refuses with "error"
        // and a not-registered toast.
        assertEquals(CatalogActivity.class.getName(), launch());
        assertEquals("error", askApi().getString("result"));
        assertEquals(app.getString(R.string.api_not_registered), Host.text(ShadowToast.getLatestToast().getView()).trim());

        // Once BASIC is saved, the same launcher opens registration instead, and the API answers
        // the request.
        PurchaseStateStore.saveState(app, PurchaseLevel.BASIC);
        assertEquals(RegistrationActivity.class.getName(), launch());
        Bundle reply = askApi();
        assertEquals("morphology", reply.getString("result"));
        // The reply's value is a table of strings; its first cell holds the base form, so "ran"
        // gives "run".
        assertEquals("run", ((String[][]) reply.getSerializable("value"))[0][0]);
    }

    @Test
    public void extraSoundPromptRestoresTheFullVersion() throws Exception {
        PurchaseStateStore.saveState(app, PurchaseLevel.BASIC);
        TranslateActivity article = openArticle("apple");

        // The neutral button restores purchases; the store holds none yet, so the no-purchases
        // toast shows and the level stays BASIC.
        tapExtraSound(article).findViewById(R.id.neutral_btn).performClick();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.iap_dialog_no_purchases_found), Host.text(ShadowToast.getLatestToast().getView()).trim());
        assertEquals(PurchaseLevel.BASIC, PurchaseStateStore.getState(app));

        // Approving and then buying "full" straight through the AIDL interface leaves a purchase
        // in the store without going through the prompt, so the next restore finds it.
        store.approvePurchases(true);
        IInAppBillingService.Stub.asInterface(store.onBind(null)).getBuyIntent(3, app.getPackageName(), "full", "inapp", "payload");
        tapExtraSound(article).findViewById(R.id.neutral_btn).performClick();
        // The success dialog appears only after the restore's asynchronous work, so the test waits
        // on its title.
        Host.waitFor(() -> app.getString(R.string.in_app_buy_successfull).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(app.getString(R.string.iap_dialog_purchase_success_msg)));
        assertEquals(PurchaseLevel.FULL, PurchaseStateStore.getState(app));

        // With the full version the sound is offered for download instead
        tapSound(article);
        assertEquals(app.getString(R.string.extsound_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void extraSoundPromptBuysTheFullVersion() throws Exception {
        PurchaseStateStore.saveState(app, PurchaseLevel.BASIC);
        TranslateActivity article = openArticle("apple");

        // The store refuses: the prompt closes and nothing changes
        assertEquals(Activity.RESULT_CANCELED, buy(article));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(PurchaseLevel.BASIC, PurchaseStateStore.getState(app));

        store.approvePurchases(true);
        // After approval the same path answers RESULT_OK and the level becomes FULL.
        assertEquals(Activity.RESULT_OK, buy(article));
        assertEquals(PurchaseLevel.FULL, PurchaseStateStore.getState(app));
        assertEquals(app.getString(R.string.in_app_buy_successfull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Buy in the prompt: the Play purchase screen runs through the store's screen and answers the article screen. */
    private int buy(TranslateActivity article) throws Exception {
        // The positive button makes the article start PurchaseActivity for a result. The test then
        // acts for the system: it builds that activity from the intent and waits until it asks for
        // an intent sender. It runs the buy screen that was started, and hands each result back in
        // order: buy screen to PurchaseActivity, then PurchaseActivity to the article.
        tapExtraSound(article).findViewById(R.id.positive_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(article).getNextStartedActivityForResult();
        // The request must carry exactly one product id, "full".
        assertEquals(Arrays.asList("full"), request.intent.getStringArrayListExtra(BillingHelper.PURCHASE_INFO));
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, request.intent).setup().get();
        Host.waitFor(() -> shadowOf(purchase).getLastIntentSenderRequest() != null);
        Activity screen = Robolectric.buildActivity(BuyScreenStandIn.class, Host.nextStarted()).setup().get();
        shadowOf(purchase).callOnActivityResult(shadowOf(purchase).getLastIntentSenderRequest().requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // receiveResult matches the intent the article started, so the result reaches its
        // onActivityResult with the request code it used.
        shadowOf(article).receiveResult(request.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        Host.idle();
        // The code returned is PurchaseActivity's own result, which the tests compare with
        // RESULT_OK or RESULT_CANCELED.
        return shadowOf(purchase).getResultCode();
    }

    /** The launcher, and the screen it opens. */
    private static String launch() throws Exception {
        Host.start(new Intent(Intent.ACTION_MAIN).setClassName("com.oxford.oald.common.gp", EvriVoTabActivity.class.getName()));
        // Only the class name of the screen the launcher queued is returned, so the launcher
        // instance itself is unused.
        return Host.nextStarted().getComponent().getClassName();
    }

    /** Another app asks the Open Dictionary API for the base forms of "ran". */
    private static Bundle askApi() throws Exception {
        List<Bundle> replies = new ArrayList<Bundle>();
        Message request = Message.obtain();
        // The three data keys form one morphology request; the service answers on the Messenger
        // set as replyTo.
        request.getData().putString("query", "odapi://morphology?queryId=morpho_base_forms&dictId=0");
        request.getData().putString("client", "odapi://client?open_dictionary_api_version_code=1");
        request.getData().putString("value", "ran");
        // Each reply's data is copied into a new Bundle inside the handler, because the Message is
        // recycled once it has been handled.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> replies.add(new Bundle(reply.getData()))));
        new Messenger(Robolectric.setupService(OpenDictionaryAPIService.class).onBind(new Intent())).send(request);
        // waitFor runs until a reply arrives; only the first reply is returned.
        Host.waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }

    /** A word's article, opened as another app's text is (RealStartTranslateActivity). */
    private TranslateActivity openArticle(String word) throws Exception {
        Activity start = Host.start(new Intent(app, RealStartTranslateActivity.class).putExtra(Intent.EXTRA_TEXT, word));
        // RealStartTranslateActivity queues the article and finishes, so the test waits for that
        // before reading the next started intent.
        Host.waitFor(start::isFinishing);
        TranslateActivity article = Host.start(Host.nextStarted());
        // The article counts as ready once its web view has been loaded with page data and isBusy
        // is false.
        Host.waitFor(() -> shadowOf((WebView) article.findViewById(R.id.translate_web)).getLastLoadDataWithBaseURL() != null && !article.isBusy());
        return article;
    }

    /** A tap on an extra (downloadable) sound of the article; returns the purchase prompt it opens. */
    private static AlertDialog tapExtraSound(TranslateActivity article) {
        // Clearing toasts means a later wait on getLatestToast sees only a toast caused by this
        // tap.
        ShadowToast.reset();
        tapSound(article);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The message check makes sure this is the purchase prompt; at FULL level the same tap
        // opens the download dialog instead.
        assertEquals(article.getString(R.string.purchase_sound_prompt_msg), ((TextView) prompt.findViewById(R.id.msg)).getText().toString());
        return prompt;
    }

    /** The web view gets the link that the page's e() makes of an extra sound: size, sound base id, sound name. */
    private static void tapSound(TranslateActivity article) {
        WebView web = article.findViewById(R.id.translate_web);
        // The link goes straight to the WebViewClient, as a tap in the page would. The id comes
        // from "SNUK" through AppHelper, and "#apple" carries the word.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "extsnd:/0?extDixtId=" + AppHelper.swapByteOrder(AppHelper.stringToInt("SNUK")) + "#apple");
        Host.idle();
    }
}
