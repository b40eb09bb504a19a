/*
 * Drives the dictionary API service end to end the way a client app would. Each request binds a
 * fresh service, sends a Message whose data carries query, client and value, and reads the Bundle
 * that the service posts back to a Messenger on the main looper. The shadowed WebView measures and
 * lays out like a real one and reports a picture once a page is loaded. That is what lets image
 * queries produce a reply at all. setUp clears the static purchase and dictionary state, so each
 * test starts with nothing bought; tests that need access save a FULL purchase level first.
 */
package com.evrivo.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import com.evrivo.oald.Host;
import com.evrivo.oald.billing.PurchaseLevel;
import com.evrivo.oald.billing.PurchaseStateStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The Open Dictionary API: another app binds the service and sends a Messenger request; the reply comes back to
 * its own Messenger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreApiTest.RenderingWebView.class)
public class CoreApiTest {
    /** A WebView that takes the size it is measured to and reports its picture once it has a page, as a device's does. */
    @Implements(WebView.class)
    public static class RenderingWebView extends ShadowWebView {
        /**
         * Robolectric injects the WebView this shadow belongs to, so the overrides below can run
         * View's own code on it.
         */
        @RealObject
        private WebView real;

        @Implementation
        protected void onMeasure(int width, int height) {
            // Runs View.onMeasure directly rather than the shadow's default, so the width and
            // height passed in become the view's measured size.
            Shadow.directlyOn(real, View.class, "onMeasure", ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Layout goes to View.setFrame too, so the frame follows the positions given and the
            // view has a real size when it is drawn.
            return Shadow.directlyOn(real, View.class, "setFrame", ClassParameter.from(int.class, left),
                    ClassParameter.from(int.class, top), ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        }

        @Implementation
        protected void setPictureListener(WebView.PictureListener listener) {
            // The picture is reported only after loadDataWithBaseURL has been called. It is posted
            // to the main looper, so it arrives when the test idles the looper, not inside this
            // setter.
            if (listener != null && getLastLoadDataWithBaseURL() != null)
                new Handler(Looper.getMainLooper()).post(() -> listener.onNewPicture(real, null));
        }
    }

    /**
     * Set by the reply handler on the main thread. ask clears it before each send, so a non-null
     * value always answers the current request.
     */
    private Bundle reply;

    @Before
    public void setUp() throws Exception {
        // Host.prepare resets the app's statics and mounts storage; the purchase cache is cleared
        // so the first request sees no purchase unless the test saves one.
        Host.prepare();
        PurchaseStateStore.setDisabled(false);
        ReflectionHelpers.setStaticField(PurchaseStateStore.class, "cachedState", null);
        // the dictionary a test before opened belongs to that test's application
        ReflectionHelpers.setStaticField(OpenDictionaryAPIService.class, "dictionary", null);
    }

    private Bundle ask(String query, String word) throws Exception {
        // A new service for every request. Its dictionary is static and cleared only in setUp, so
        // later requests in the same test can reuse the one the first request opened.
        OpenDictionaryAPIService service = Robolectric.buildService(OpenDictionaryAPIService.class).create().get();
        Messenger api = new Messenger(service.onBind(new Intent()));
        Message request = Message.obtain();
        request.getData().putString("query", query);
        // The client URI carries the API version code the request declares.
        request.getData().putString("client", "odapi://client?open_dictionary_api_version_code=1");
        request.getData().putString("value", word);
        reply = null;
        // The handler is bound to the main looper, so the reply is stored only while the test runs
        // that looper.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                reply = msg.getData();
            }
        });
        api.send(request);
        // the image is captured 250 ms after the page was drawn
        Host.waitFor(() -> {
            // Each round moves the main looper's clock 250 ms, letting the delayed image capture
            // come due. waitFor stops after its round limit even if no reply came; the null then
            // fails the caller's first assertion.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return reply != null;
        });
        return reply;
    }

    @Test
    public void withoutAPurchaseTheRequestIsRefused() throws Exception {
        // No purchase was saved, so the service answers with an error result instead of a
        // translation.
        Bundle answer = ask("odapi://translate?queryId=translate_as_text&dictId=0", "apple");
        assertEquals("error", answer.getString("result"));
        assertEquals("A database of words is not available", answer.getStringArray("value")[0]);
    }

    @Test
    public void aPurchaseGetsTranslationsFormsAndSimilarWords() throws Exception {
        PurchaseStateStore.saveState(RuntimeEnvironment.getApplication(), PurchaseLevel.FULL);
        Bundle text = ask("odapi://translate?queryId=translate_as_text&dictId=0", "apple");
        assertEquals("translate", text.getString("result"));
        String[] value = text.getStringArray("value");
        // For a text query, element 0 holds the article page and element 1 the plain text of the
        // entry.
        assertTrue(value[0], value[0].contains("<!-- CONTENT BEGIN -->"));
        assertTrue(value[1], value[1].contains("a round fruit with red"));

        // width and height in the query set the size of the image that is returned.
        Bundle image = ask("odapi://translate?queryId=translate_as_image&dictId=0&width=200&height=100", "apple");
        assertEquals("translate", image.getString("result"));
        // A PNG file begins with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
        // identify the format.
        assertEquals("PNG", new String(image.getByteArray("value"), 1, 3, "US-ASCII"));

        Bundle forms = ask("odapi://morphology?queryId=morpho_base_forms&dictId=0", "ran");
        assertEquals("morphology", forms.getString("result"));
        // Morphology answers with a String[][]; row 0, column 0 is the first base form, here "run"
        // for "ran".
        assertEquals("run", ((String[][]) forms.getSerializable("value"))[0][0]);

        // A misspelt word that is not a headword gets result "similar" and a list of near
        // spellings instead of an article.
        Bundle similar = ask("odapi://translate?queryId=translate_as_text&dictId=0", "aple");
        assertEquals("similar", similar.getString("result"));
        assertTrue(similar.getStringArrayList("value").contains("apple"));
    }

    @Test
    public void aQueryWithoutADictionaryOrOfAnUnknownKindGetsAnError() throws Exception {
        PurchaseStateStore.saveState(RuntimeEnvironment.getApplication(), PurchaseLevel.FULL);
        // The first two queries lack dictId, and the third names a query kind the service does not
        // serve.
        for (String query : new String[] {"odapi://translate?queryId=translate_as_text", "odapi://morphology?queryId=morpho_base_forms",
                "odapi://spelling?queryId=suggest&dictId=0"}) {
            Bundle answer = ask(query, "apple");
            // The query is the assertion message, so a failure shows which case broke.
            assertEquals(query, "error", answer.getString("result"));
            assertEquals("Incorrect parameters", answer.getStringArray("value")[0]);
        }
    }
}
