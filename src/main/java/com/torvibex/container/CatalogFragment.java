/*
 * Shows the visible products in a list and runs price sync, purchase and purchase restore for the
 * store given by StoreType.DEFAULT. Google builds buy through BillingHelper and restore with
 * RestoreTask; Samsung builds use BuyFlowHandler and PurchaseTask; other store types throw. The
 * running tasks live in static fields, so they outlive any one fragment instance.
 * onSaveInstanceState records which tasks were running, and onViewStateRestored starts them again
 * after recreation. Item clicks go to the ProductCallback set by the host activity; single-pane
 * layouts also offer a context menu.
 */
package com.torvibex.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.torvibex.vending.BillingHelper;
import com.evrivo.core.StoreType;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.billing.PurchaseStateStore;

import java.util.ArrayList;

public class CatalogFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    ListView listView;
    private ArrayAdapter adapter;
    /**
     * Static so the activity's back handling can cancel it; it is cancelled and replaced each time
     * the view is created.
     */
    static CatalogTask priceTask;
    /**
     * Set when a Samsung purchase starts; while it is set, its product id is saved so a recreated
     * fragment can resume the purchase.
     */
    private static BuyFlowHandler buyTask;
    private ProductCallback listener;
    /**
     * Holds either a RestoreTask or a PurchaseTask; dialogSuppressed marks a silent restore
     * started from onResume.
     */
    static BaseBuyTask restoreTask;

    /**
     * Google stores get the product id in lower case as the only SKU. Samsung stores run a
     * BuyFlowHandler, which is kept in buyTask.
     */
    private static void startPurchase(Fragment fragment, Product product) {
        switch (StoreType.DEFAULT) {
            case GOOGLE:
            case GOOGLE_NODRM:
                ArrayList<String> skus = new ArrayList<String>();
                skus.add(product.productId.toLowerCase());
                BillingHelper.launchPurchaseFlow(fragment.getActivity(), skus);
                break;
            case SAMSUNG:
            case SAMSUNG_NODRM:
                buyTask = new BuyFlowHandler(fragment, product);
                buyTask.execute();
                break;
            default:
                throw new RuntimeException("Try to buy product with incorrect build :" + StoreType.DEFAULT);
        }
    }

    /**
     * Only a silent restore is cancelled here; a restore the user started keeps running.
     */
    static void cancelBackgroundTasks() {
        if (priceTask != null) {
            priceTask.cancel(true);
        }
        if (restoreTask != null && restoreTask.dialogSuppressed) {
            restoreTask.cancel(true);
        }
    }

    private void setupList() {
        adapter = new CatalogAdapter(this, getActivity(), ProductCatalog.getInstance().getVisibleProducts());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Long press and the context menu exist only in single-pane layouts.
        if (!getResources().getBoolean(R.bool.has_two_panes)) {
            listView.setOnItemLongClickListener(this);
            registerForContextMenu(listView);
        }
    }

    /**
     * Called from onStop, so leaving the screen stops any restore or Samsung buy. The restore's
     * request is cancelled, the task is cancelled and then cleared through clearActiveTask. The
     * buy reference is dropped after cancelling.
     */
    protected static void cancelPurchaseTasks() {
        if (restoreTask != null) {
            restoreTask.cancelRequest();
            restoreTask.cancel(true);
            restoreTask.clearActiveTask();
        }
        if (buyTask != null) {
            buyTask.cancel();
            buyTask = null;
        }
    }

    public static void clearBuyTask() {
        buyTask = null;
    }

    static void clearRestoreTask() {
        restoreTask = null;
    }

    /**
     * INSTITUTIONAL and AMAZON builds have no price task and throw, as do unknown store types.
     */
    static CatalogTask createPriceTask(FragmentActivity activity) {
        CatalogTask priceUpdateTask;
        switch (StoreType.DEFAULT) {
            case GOOGLE:
            case GOOGLE_NODRM:
                priceUpdateTask = new ProductQueryTask(activity);
                break;
            case SAMSUNG:
            case SAMSUNG_NODRM:
                priceUpdateTask = new InventoryTask(activity);
                break;
            case INSTITUTIONAL:
            case AMAZON:
                throw new RuntimeException("No UpdatePricesTask for appstore " + StoreType.DEFAULT);
            default:
                throw new RuntimeException("Try create UpdatePricesTask for undefined appstore ");
        }
        return priceUpdateTask;
    }

    public final void setListener(final ProductCallback listener) {
        this.listener = listener;
    }

    /**
     * Any earlier restore task is cancelled first. Google builds need a connected network before
     * starting a RestoreTask and otherwise show an error dialog. Samsung builds start a
     * PurchaseTask without that check.
     */
    final void restorePurchases() {
        switch (StoreType.DEFAULT) {
            case GOOGLE:
            case GOOGLE_NODRM:
                if (restoreTask != null) {
                    restoreTask.cancel(true);
                }
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    restoreTask = new RestoreTask(new ContextHolder(getActivity()));
                    restoreTask.execute("");
                } else {
                    MessageDialogFragment.showErrorDialog(getFragmentManager(), getResources().getString(R.string.restore_purchasing_no_network_connection));
                }
                break;
            case SAMSUNG:
            case SAMSUNG_NODRM:
                if (restoreTask != null) {
                    restoreTask.cancel(true);
                }
                restoreTask = new PurchaseTask(new ContextHolder(getActivity()));
                restoreTask.execute("");
                break;
            default:
                throw new RuntimeException("Try to restore purchases for build " + StoreType.DEFAULT);
        }
    }

    /**
     * Rebuilds the adapter and passes its first item, which must exist, to the host activity.
     */
    public final void selectFirstProduct() {
        setupList();
        Product product = (Product) adapter.getItem(0);
        ((CatalogActivity) getActivity()).updateSelection(product);
    }

    public final void refreshList() {
        adapter.notifyDataSetChanged();
        listView.requestLayout();
    }

    /**
     * The adapter is built on first use, because a selection can arrive from the activity before
     * the list is set up.
     */
    public final void selectProduct(final Product product) {
        if (adapter == null) {
            setupList();
        }
        listView.setSelection(adapter.getPosition(product));
        listView.setItemChecked(adapter.getPosition(product), true);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Item ids are the string resource ids used when the menu was built in
        // onCreateContextMenu, and the position picks the product.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Product product = (Product) adapter.getItem(menuInfo.position);
        switch (item.getItemId()) {
            case R.string.show_product_info:
                startActivity(new Intent(getActivity(), ProductActivity.class).putExtra("product_id", product.productId));
                break;
            case R.string.in_app_buy: {
                startPurchase(this, product);
            }
            break;
            // Try opens the contained app on top of the current task with the disabled flag set.
            case R.string.try_:
                final Context appContext = getActivity().getApplicationContext();
                Intent intent = new Intent(appContext, OALDTabActivity.class);
                PurchaseStateStore.setDisabled(true);
                intent.putExtra("from_container", true);
                startActivity(intent);
                break;
            // Launch opens the contained app in a new, cleared task.
            case R.string.launch_app:
                Activity activity = getActivity();
                Context context = activity.getApplicationContext();
                Intent appIntent = new Intent(context, OALDTabActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from_container", true);
                activity.startActivity(appIntent);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Product product = (Product) adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        // Available products offer Buy when not yet purchased and Launch when purchased;
        // unavailable ones offer Try. Product info is always added last.
        final boolean isAvailable = product.isAvailable();
        if (isAvailable) {
            if (!PurchaseStatus.isPurchased(getActivity(), product)) {
                menu.add(0, R.string.in_app_buy, 0, R.string.in_app_buy);
            } else {
                menu.add(0, R.string.launch_app, 0, R.string.launch_app);
            }
        } else {
            menu.add(0, R.string.try_, 0, R.string.try_);
        }
        menu.add(0, R.string.show_product_info, 0, R.string.show_product_info);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A price task left from an earlier view is cancelled before a new one may start.
        if (priceTask != null) {
            priceTask.cancel(true);
        }

        // Prices sync only when PurchaseStatus asks for it and no restore task is running.
        if (PurchaseStatus.isPriceSyncNeeded(getActivity())) {
            boolean needStartPriceTask = (restoreTask == null || restoreTask.getStatus() != AsyncTask.Status.RUNNING);

            if (needStartPriceTask) {
                priceTask = createPriceTask(getActivity());
                priceTask.execute();
            }
        }
        return inflater.inflate(R.layout.catalog_view, null);
    }

    @Override
    public void onItemClick(final AdapterView av, final View view, final int position, final long id) {
        final Product product = (Product) adapter.getItem(position);
        // The listener decides what to show, and the list selection updates afterwards.
        listener.onProductReady(product);
        selectProduct(product);
    }

    @Override
    public boolean onItemLongClick(final AdapterView av, final View v, final int position, final long id) {
        // Returns false so the long press goes on to the registered context menu.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only GOOGLE_NODRM builds restore silently on resume. A previous silent restore is
        // cancelled, and a new one starts only when restoreTask is null and the network is
        // connected.
        switch (StoreType.DEFAULT) {
            case GOOGLE_NODRM:
                if ((restoreTask != null) && restoreTask.dialogSuppressed) {
                    restoreTask.cancel(true);
                }
                if (restoreTask == null) {
                    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    if (netInfo != null && netInfo.isConnected()) {
                        restoreTask = new RestoreTask(new ContextHolder(getActivity()));
                        restoreTask.dialogSuppressed = true;
                        restoreTask.execute("");
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a restore the user started counts as running. While a buy task exists, its product
        // id is saved so findProduct can look it up again.
        outState.putBoolean("RESTORE_PURCHASE_TASK_RUNNING", restoreTask != null && !restoreTask.dialogSuppressed);
        outState.putBoolean("BUY_TASK_RUNNING_CATALOG_FRAGMENT", buyTask != null);
        outState.putString("CURRENT_PRODUCT_CATALOG_FRAGMENT", (buyTask == null) ? null : buyTask.getProduct().productId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelPurchaseTasks();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) getView().findViewById(android.R.id.list);
        // Single choice in two-pane layouts keeps the selected row checked.
        listView.setChoiceMode(getResources().getBoolean(R.bool.has_two_panes) ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.catalog_list_divider_color)));
        listView.setDividerHeight(1);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A saved restore takes priority over a saved buy. Either way, the old progress dialog
        // tagged task_progress_dialog_buy is dismissed before the task is started again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("RESTORE_PURCHASE_TASK_RUNNING")) {
            DialogFragment dialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("task_progress_dialog_buy");
            if (dialog != null) {
                dialog.dismiss();
            }
            restorePurchases();
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("BUY_TASK_RUNNING_CATALOG_FRAGMENT")) {
            DialogFragment dialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("task_progress_dialog_buy");
            if (dialog != null) {
                dialog.dismiss();
            }
            startPurchase(this, ProductCatalog.getInstance().findProduct(savedInstanceState.getString("CURRENT_PRODUCT_CATALOG_FRAGMENT")));
        }
    }
}
