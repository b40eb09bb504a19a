/*
 * Single-pane host for ProductFragment that also serves as the BillingProvider for purchases
 * started from it. It owns one BillingClient at a time and forwards every activity result to it.
 * It handles results for request code 666 itself, marking the product purchased or showing a
 * message for each ResponseCode. When the has_two_panes resource is true, it finishes at once.
 */
package com.torvibex.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.oxford.oald.common.gp.R;
import com.torvibex.vending.ResponseCode;
import com.torvibex.vending.billing.BillingClient;
import com.evrivo.oald.billing.BillingProvider;
import com.evrivo.oald.billing.BillingUtils;

public class ProductActivity extends FragmentActivity implements BillingProvider
{
    /**
     * Replaced on every getBilling call and released in onDestroy.
     */
    private BillingClient billingHelper = null;

    @Override
    public final BillingClient getBilling()
    {
        // Any previous client is stopped and destroyed before a new one is made, so only the most
        // recently handed-out client stays live.
        if (billingHelper != null)
        {
            billingHelper.onStop();
            billingHelper.onDestroy();
        }
        // The second argument is 1 when BillingUtils.isAlternativeStore reports true and 0
        // otherwise.
        billingHelper = new BillingClient(this, BillingUtils.isAlternativeStore(this) ? 1 : 0);
        return billingHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null)
        {
            // The billing client sees every result first, whatever the request code.
            billingHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 666)
        {
            // The product comes from the first entry of the "PURCHASE_INFO" string list extra, and
            // this branch expects data to carry that extra for both success and failure.
            Product product = ProductCatalog.getInstance().findProduct((String)data.getStringArrayListExtra("PURCHASE_INFO").get(0));
            if (resultCode == Activity.RESULT_OK)
            {
                // User purchase item
                PurchaseStatus.markAsInApp(this, product);
                ((ProductFragment)getSupportFragmentManager().findFragmentById(R.id.product_fragment)).refreshView();
                MessageDialogFragment.showInfoDialog(getSupportFragmentManager(),
                        getString(R.string.in_app_buy_successfull));
            }
            else
            {
                // On failure the reason arrives as a serialized ResponseCode under
                // "BILLING_RESULT". ALREADY_OWNED is marked and refreshed like a success but shows
                // its own message, and USER_CANCELED shows nothing. ITEM_UNAVAILABLE gets a
                // specific error, and any other code gets a generic one.
                ResponseCode responseCode = (ResponseCode) data.getSerializableExtra("BILLING_RESULT");
                switch (responseCode)
                {
                    case ALREADY_OWNED:
                    {
                        PurchaseStatus.markAsInApp(this, product);
                        ((ProductFragment)getSupportFragmentManager().findFragmentById(R.id.product_fragment)).refreshView();
                        MessageDialogFragment.showInfoDialog(getSupportFragmentManager(),
                                getString(R.string.in_app_buy_allready_owned));
                        break;
                    }
                    case USER_CANCELED:
                    {
                        // User canceled purchase
                        break;
                    }
                    case ITEM_UNAVAILABLE:
                    {
                        MessageDialogFragment.showErrorDialog(getSupportFragmentManager(),
                                getString(R.string.in_app_buy_item_unavailable));
                        break;
                    }
                    default:
                    {
                        MessageDialogFragment.showErrorDialog(getSupportFragmentManager(),
                                getString(R.string.in_app_buy_error));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /* We should use separate activities if device has only one pane mode */
        if (getResources().getBoolean(R.bool.has_two_panes))
        {
            // With two panes the activity finishes without ever setting its content view.
            finish();
        }
        else
        {
            // The product id comes from the "product_id" intent extra and is resolved through
            // ProductCatalog.getOrCreate with the application context.
            setContentView(R.layout.mproduct_activity);
            ((ProductFragment)getSupportFragmentManager().findFragmentById(R.id.product_fragment)).showProduct(
                    ProductCatalog.getOrCreate(getApplicationContext()).findProduct(getIntent().getStringExtra("product_id")));
            // The action bar exists from Honeycomb on, and its Up button is answered in
            // onOptionsItemSelected by finishing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the last client handed out by getBilling.
        if (billingHelper != null)
        {
            billingHelper.onStop();
            billingHelper.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
