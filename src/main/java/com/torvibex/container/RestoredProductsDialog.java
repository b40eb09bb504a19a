/*
 * Shows the products that a restore or purchase flow found as owned. show packs the product ids
 * into the fragment arguments, and onCreateDialog builds an alert list from them through
 * RestoredProductAdapter. Because the ids live in the arguments, the framework can recreate the
 * dialog with the same list.
 */
package com.torvibex.container;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.oxford.oald.common.gp.R;

import java.util.ArrayList;

public final class RestoredProductsDialog extends DialogFragment {
    public static void show(FragmentManager fm, ArrayList productIdList) {
        // Any exception while showing is printed, and no dialog appears; this includes the case
        // where the fragment manager has already saved its state.
        try {
            RestoredProductsDialog dialog = new RestoredProductsDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("arg_product_ids", productIdList);
            dialog.setArguments(args);
            dialog.show(fm, "purchased_products_dialog");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = (new AlertDialog.Builder(this.getActivity())).setCancelable(true).setIcon(android.R.drawable.ic_dialog_info);
        Bundle args = this.getArguments();
        ArrayList productIdList = args.getStringArrayList("arg_product_ids");
        AlertDialog dialog = builder.setAdapter(new RestoredProductAdapter(this, this.getActivity(), productIdList), null).setTitle(R.string.restore_purchasing_success).setPositiveButton(R.string.shdd_register_dialog_ok, new DismissClickListener()).create();
        // The dialog can still be cancelled with back, since setCancelable(true), but not by
        // touching outside it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
