/*
 * Builds the full-version dialog from the custom_dialog layout and wires its three buttons. Buy
 * and restore share one progress dialog and one PendingPurchase, and each gets its own callback
 * for the FULL level. Every button is wrapped together with the dialog in a
 * DelegatingClickListener. Cancel has no inner listener.
 */
package com.evrivo.oald.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.StoreType;
import com.evrivo.oald.EntryLookup;
import com.evrivo.sound.SoundType;

/**
 * Offers the full version, which brings the sound bases: buy it, restore an earlier purchase, or
 * cancel.
 */
public final class PurchasePrompt {

    /**
     * An activity that is an EntryLookup gives the billing manager itself, so that it can pass the
     * purchase screen's result (request 666) on to it; otherwise one is made here for the store of
     * this build. Dialogs go to the root activity, as a tab child cannot show them.
     */
    public static void show(SoundType soundType, Activity activity) {
        // The choice is made in order: an EntryLookup activity supplies the manager, then the
        // Samsung store types get a BillingManager, and any other build gets a
        // ProductLookupActivity.
        BillingManager manager = activity instanceof EntryLookup ? ((EntryLookup) activity).findEntry("")
                : StoreType.containsDefault(StoreType.SAMSUNG, StoreType.SAMSUNG_NODRM) ? new BillingManager(activity, "")
                : new ProductLookupActivity(activity, "");
        Activity root = AppHelper.getRootActivity(activity);

        // Made before the buttons, so the purchase and the restore flow show the same progress
        // dialog.
        ProgressDialog progress = new ProgressDialog(root);
        progress.setMessage(root.getString(R.string.iap_in_progress));
        PendingPurchase pending = new PendingPurchase(progress, root, PurchaseLevel.FULL, soundType, root);

        View view = root.getLayoutInflater().inflate(R.layout.custom_dialog, null);
        // Inflated without a parent, because the dialog gives the view its place.
        AlertDialog dialog = new AlertDialog.Builder(root).setView(view).create();
        ((TextView) view.findViewById(R.id.msg)).setText(R.string.purchase_sound_prompt_msg);

        Button buy = (Button) view.findViewById(R.id.positive_btn);
        buy.setText(R.string.in_app_buy);
        // A completed purchase is handled by ActivateCallback at the FULL level.
        buy.setOnClickListener(new DelegatingClickListener(new PurchaseClickListener(progress, manager, PurchaseLevel.FULL,
                new ActivateCallback(progress, root, PurchaseLevel.FULL, soundType, root), pending), dialog));

        Button restore = (Button) view.findViewById(R.id.neutral_btn);
        restore.setText(R.string.restore_purchasing);
        // A restore is checked by RestoreCheckCallback at the same level.
        restore.setOnClickListener(new DelegatingClickListener(new RestoreClickListener(progress, manager,
                new RestoreCheckCallback(progress, root, PurchaseLevel.FULL, soundType, root), pending), dialog));

        Button cancel = (Button) view.findViewById(R.id.negative_btn);
        cancel.setText(R.string.shdd_register_dialog_cancel);
        // With a null inner listener, cancel only acts through the dialog it is wrapped with.
        cancel.setOnClickListener(new DelegatingClickListener(null, dialog));

        dialog.show();
    }
}
