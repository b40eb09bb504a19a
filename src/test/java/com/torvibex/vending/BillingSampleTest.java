/*
 * Clicks the sample screen's four buttons in turn and checks the log under the shdd tag. The
 * second-to-last line must be that request's marker and the last the package-not-found error, and
 * the progress view must end hidden. The log is cleared before each click, so only that click's
 * lines are read.
 */
package com.torvibex.vending;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torvibex.vending.res.ResourceIds;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sample.ContainerActivity;

/**
 * The billing sample screen: each of its four buttons runs its request of the second store's client
 * and its answer hides the progress again. That store is not installed here (no stand-in can pass its
 * signature check), so each answer is that error.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingSampleTest {
    @Test
    public void eachButtonRunsItsRequestToItsAnswer() {
        ContainerActivity sample = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        // buttons[i] pairs by index with answers[i]. The ResourceIds fields are used here just as
        // named.
        int[] buttons = {ResourceIds.dialogPositiveId, ResourceIds.dialogNegativeId, ResourceIds.dialogMessageId, ResourceIds.dialogTitleId};
        String[] answers = {"> > > purchasedIAP < < <", "> > > avaliableIAP < < <", ">>>>>> buyComplete <<<<<<",
                "> > > purchasedAndAvaliableIAP < < <"};
        for (int i = 0; i < buttons.length; i++) {
            ShadowLog.clear();
            sample.findViewById(buttons[i]).performClick();
            List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("shdd");
            assertEquals(answers[i], log.get(log.size() - 2).msg);
            assertEquals("NOTFOUND_IAP_PACKAGE", log.get(log.size() - 1).msg);
            assertEquals(View.GONE, sample.findViewById(ResourceIds.dialogIconId).getVisibility());
        }
    }
}
