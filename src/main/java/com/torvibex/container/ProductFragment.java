/*
 * Displays one catalog product with its buy, try and launch buttons, and starts purchases.
 * buyProduct picks the flow from StoreType.DEFAULT. Google builds launch the BillingHelper
 * purchase flow, whose result reaches ProductActivity.onActivityResult, and Samsung builds run a
 * BuyTask kept in the static buyTask field. onSaveInstanceState records whether a task was
 * running. onViewStateRestored then dismisses the old progress dialog and starts the purchase
 * again, and onStop cancels any running task.
 */
package com.torvibex.container;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.torvibex.vending.BillingHelper;
import com.evrivo.core.StoreType;
import com.evrivo.oald.OALDTabActivity;

import java.util.ArrayList;

/**
 * Fragment to show full product description
 */
public class ProductFragment extends Fragment
{
    /**
     * Static so BuyTask and CancelBuyTaskRunnable can clear or cancel it without holding a
     * fragment; null means no purchase is in progress.
     */
    private static BuyTask buyTask;
    Product product;

    public static void buyProduct(Fragment fragment, Product product)
    {
        switch (StoreType.DEFAULT)
        {
            case GOOGLE:
            case GOOGLE_NODRM:
                ArrayList<String> productIds = new ArrayList<String>();
                // The id is lowercased for the Google flow, while BuyTask receives the product
                // unchanged.
                productIds.add(product.productId.toLowerCase());
                BillingHelper.launchPurchaseFlow(fragment.getActivity(), productIds);
                break;
            case SAMSUNG:
            case SAMSUNG_NODRM:
                buyTask = new BuyTask(fragment, product);
                buyTask.execute();
                break;
            default:
                // Any other store type is treated as a build error and fails with a
                // RuntimeException.
                throw new RuntimeException("Try to buy product with incorrect build :" + StoreType.DEFAULT);
        }
    }

    /* Starts the dictionary as a new task, clearing the current one */
    static void launchApp(ProductFragment fragment)
    {
        // NEW_TASK together with CLEAR_TASK replaces the whole back stack with the dictionary
        // activity.
        fragment.getActivity()
                .startActivity(new Intent(fragment.getActivity().getApplicationContext(), OALDTabActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("from_container", true));
    }

    /**
     * Stops the task's billing client through BuyTask.cancel and drops the reference; does nothing
     * when no task is running.
     */
    protected static void cancelBuyTask()
    {
        if (buyTask != null)
        {
            buyTask.cancel();
            buyTask = null;
        }
    }

    /**
     * Called by BuyTask on every finished path. Unlike cancelBuyTask, it does not stop the billing
     * client.
     */
    public static void clearBuyTask()
    {
        buyTask = null;
    }

    /**
     * Requires showProduct to have set product and the view to exist. A purchased product shows
     * launch and hides buy. An unpurchased one shows buy, labelled for buying with
     * BuyProductListener when isAvailable, otherwise labelled try with TryProductListener. The
     * demo and serial buttons are always hidden.
     */
    public final void refreshView()
    {
        boolean isPurchased = PurchaseStatus.isPurchased(getActivity(), product);
        getView().findViewById(R.id.launch_app).setVisibility(isPurchased ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.launch_app_demo).setVisibility(View.GONE);
        Button buyButton = ((Button)getView().findViewById(R.id.buy));
        buyButton.setVisibility(isPurchased ? View.GONE : View.VISIBLE);
        if (!isPurchased)
        {
            if (product.isAvailable())
            {
                ((Button)getView().findViewById(R.id.buy)).setText(R.string.in_app_buy);
                buyButton.setOnClickListener(new BuyProductListener(this));
            }
            else
            {
                ((Button)getView().findViewById(R.id.buy)).setText(R.string.try_);
                buyButton.setOnClickListener(new TryProductListener(this));
            }
        }
        getView().findViewById(R.id.enter_serial).setVisibility(View.GONE);
    }

    /**
     * Fills name and description from HTML text, resets the scroll to the top, then lets
     * refreshView set the buttons for the current purchase state.
     */
    public final void showProduct(Product product)
    {
        this.product = product;
        getView().findViewById(R.id.launch_app).setOnClickListener(new LaunchAppListener(this));
        ((ScrollView)getView().findViewById(R.id.scroll)).scrollTo(0, 0);
        ((TextView)getView().findViewById(R.id.name)).setText(Html.fromHtml(product.getName()));
        ((ImageView)getView().findViewById(R.id.icon)).setImageResource(product.getIconResourceId(getResources(), getActivity().getPackageName()));
        ((TextView)getView().findViewById(R.id.description)).setText(Html.fromHtml(product.getDescription()));
        refreshView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layoutId = R.layout.catalog_product_view_onepane;
        // Two-pane devices get a different layout; inflating with a null parent means the
        // container's layout params are not applied.
        if (getResources().getBoolean(R.bool.has_two_panes))
        {
            layoutId = R.layout.catalog_product_view_twopanes;
        }
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only whether a task existed is saved, and the task itself is rebuilt in
        // onViewStateRestored.
        outState.putBoolean("BUY_TASK_RUNNING", buyTask != null);
        outState.putString("CURRENT_PRODUCT", product.productId);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Leaving the screen cancels any running BuyTask and its billing calls.
        cancelBuyTask();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null)
        {
            product = ProductCatalog.getInstance().findProduct(savedInstanceState.getString("CURRENT_PRODUCT"));
            if (savedInstanceState.getBoolean("BUY_TASK_RUNNING", false))
            {
                // The retained progress dialog from the previous task is found by its tag and
                // dismissed, so the restarted purchase shows only its own dialog.
                DialogFragment dialog = (DialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag("task_progress_dialog_buy");
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                buyProduct(this, product);
            }
        }
    }
}
