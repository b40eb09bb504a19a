/*
 * Try button handler that disables PurchaseStateStore and opens the dictionary with the
 * from_container extra, without the task-clearing flags used by ProductFragment.launchApp.
 */
package com.torvibex.container;

import android.content.Intent;
import android.view.View;

import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.billing.PurchaseStateStore;

/** Try button listener, opens the dictionary from the container */
final class TryProductListener implements View.OnClickListener
{
    private ProductFragment fragment;

    TryProductListener(ProductFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(fragment.getActivity().getApplicationContext(), OALDTabActivity.class);

        // The flag is set before the activity is started.
        PurchaseStateStore.setDisabled(true);

        intent.putExtra("from_container", true);

        fragment.startActivity(intent);
    }
}
