/*
 * Hosts the product catalog list and, on two-pane layouts, a product detail pane. A picked product
 * goes to the detail pane, to ProductActivity, or to the contained dictionary app. A static field
 * allows one live instance: a second instance created while one is alive finishes itself without
 * building its UI. Purchase results come back through onActivityResult and update the purchase
 * status, the list and the pane. The selected product is saved by id across recreation; on a fresh
 * start, onStart selects the first visible product.
 */
package com.torvibex.container;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.oxford.oald.common.gp.R;
import com.torvibex.vending.ResponseCode;
import com.torvibex.vending.billing.BillingClient;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.billing.BillingProvider;
import com.evrivo.oald.billing.BillingUtils;
import com.evrivo.oald.billing.PurchaseStateStore;

public class CatalogActivity extends FragmentActivity implements ProductCallback, BillingProvider {

    /**
     * Read from the has_two_panes resource; decides whether selections also refresh the product
     * pane.
     */
    private boolean twoPane;

    /**
     * True when no product id was saved, so onStart selects the first visible product exactly
     * once.
     */
    private boolean shouldRestoreProduct;

    /**
     * Shared by all instances; set in onCreate and cleared in onDestroy only by the instance it
     * points to.
     */
    private static CatalogActivity activeInstance;

    private CatalogFragment catalogFragment;

    private ProductFragment productFragment;
    private Product selectedProduct;

    private BillingClient billing = null;

    /**
     * Each call stops and destroys any previous client and builds a new one, so callers must not
     * keep an older client. The second argument is 1 for alternative store builds and 0 otherwise.
     */
    @Override
    public final BillingClient getBilling() {
        if (billing != null) {
            billing.onStop();
            billing.onDestroy();
        }
        billing = new BillingClient(this, BillingUtils.isAlternativeStore(this) ? 1 : 0);
        return billing;
    }

    /**
     * Records the product and marks it in the list; only two-pane layouts also show it in the
     * detail pane.
     */
    final void updateSelection(final Product product) {
        selectedProduct = product;
        catalogFragment.selectProduct(selectedProduct);
        if (twoPane) {
            productFragment.showProduct(selectedProduct);
        }
    }

    @Override
    public final void onProductReady(final Product product) {
        selectedProduct = product;
        final boolean isLanguageAvailable = product.isAvailable();
        // In two-pane layouts the pick is only shown in the pane. In single pane, an available
        // product not yet purchased opens ProductActivity with request code 100, whose result
        // refreshes the list.
        if (twoPane) {
            productFragment.showProduct(product);
        } else {
            if (isLanguageAvailable && !PurchaseStatus.isPurchased(this, product)) {
                startActivityForResult(new Intent(this, ProductActivity.class).putExtra("product_id", product.productId), 100);
            } else {
                // An owned product launches OALDTabActivity in a new, cleared task. An unavailable
                // product launches it on top of the current task and sets the PurchaseStateStore
                // disabled flag, which onResume clears when the user returns.
                final Context appContext = getApplicationContext();
                Intent intent = new Intent(appContext, OALDTabActivity.class);
                if (isLanguageAvailable) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    PurchaseStateStore.setDisabled(true);
                }
                intent.putExtra("from_container", true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent result) {
        // The billing client sees every result first, before the request codes are checked here.
        super.onActivityResult(requestCode, responseCode, result);
        if (billing != null) {
            billing.onActivityResult(requestCode, responseCode, result);
        }
        // For request 666, the first PURCHASE_INFO entry names the product. Success and an
        // ALREADY_OWNED response both mark it as bought in-app and refresh the list and pane. A
        // user cancel shows nothing, and any other code shows an error dialog.
        if (requestCode == 666) {
            String productId = result.getStringArrayListExtra("PURCHASE_INFO").get(0);
            Product product = ProductCatalog.getInstance().findProduct(productId);
            if (responseCode == Activity.RESULT_OK) {
                PurchaseStatus.markAsInApp(this, product);
                catalogFragment.refreshList();
                if (twoPane) {
                    productFragment.refreshView();
                }
                MessageDialogFragment.showInfoDialog(getSupportFragmentManager(), getString(R.string.in_app_buy_successfull));
            } else {
                ResponseCode billingResponseCode = (ResponseCode) result.getSerializableExtra("BILLING_RESULT");
                switch (billingResponseCode) {
                    case ALREADY_OWNED:
                        PurchaseStatus.markAsInApp(this, product);
                        catalogFragment.refreshList();
                        if (twoPane) {
                            productFragment.refreshView();
                        }
                        MessageDialogFragment.showInfoDialog(getSupportFragmentManager(), getString(R.string.in_app_buy_allready_owned));
                        break;
                    case ITEM_UNAVAILABLE:
                        MessageDialogFragment.showErrorDialog(getSupportFragmentManager(), getString(R.string.in_app_buy_item_unavailable));
                        break;
                    case USER_CANCELED:
                        //user cancel purchase don't handle it
                        break;
                    default:
                        MessageDialogFragment.showErrorDialog(getSupportFragmentManager(), getString(R.string.in_app_buy_error));
                }
            }
        } else if (requestCode == 100) {
            // Returning from ProductActivity refreshes the list, since the product may have been
            // bought there.
            catalogFragment.refreshList();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and cancels the price task and any silent restore
        // task.
        CatalogFragment.cancelBackgroundTasks();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean needCreate;
        // If another instance is alive and not finishing, this one finishes at once and skips
        // layout setup, so its fragment fields stay null.
        if (activeInstance != null && !activeInstance.isFinishing()) {
            finish();
            needCreate = false;
        } else {
            activeInstance = this;
            needCreate = true;
        }
        if (needCreate) {
            setContentView(R.layout.mcatalog_activity);
            twoPane = getResources().getBoolean(R.bool.has_two_panes);

            catalogFragment = (CatalogFragment) getSupportFragmentManager().findFragmentById(R.id.catalog_fragment);
            catalogFragment.setListener(this);

            productFragment = (ProductFragment) getSupportFragmentManager().findFragmentById(R.id.product_fragment);

            // Only set when there is no saved product id; onRestoreInstanceState handles the saved
            // case instead.
            shouldRestoreProduct = (savedInstanceState == null || !savedInstanceState.containsKey("product_id"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ActionBar actionBar = getActionBar();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // On Ice Cream Sandwich and later the app icon does not act as a home button
                    // here.
                    actionBar.setHomeButtonEnabled(false);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        MenuItem item = menu.findItem(R.id.restore_purchasing);
        // Uses the platform's ic_menu_refresh drawable, looked up by name in the android package.
        item.setIcon(getResources().getIdentifier("ic_menu_refresh", "drawable", "android"));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billing != null) {
            billing.onStop();
            billing.onDestroy();
        }
        // Clears the static field only if it still points here, so a finished duplicate does not
        // unset the live instance.
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.restore_purchasing:
                catalogFragment.restorePurchases();
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("product_id")) {
            updateSelection(ProductCatalog.getOrCreate(getApplicationContext()).findProduct(savedInstanceState.getString("product_id")));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the disabled flag set when the contained app was launched for an unavailable
        // product.
        PurchaseStateStore.setDisabled(false);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Only a selected product is saved; without one, the next creation selects the first
        // visible product.
        if (selectedProduct != null) {
            outState.putString("product_id", selectedProduct.productId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is reset before selecting, so later onStart calls keep the user's choice.
        // get(0) requires at least one visible product.
        if (shouldRestoreProduct) {
            shouldRestoreProduct = false;
            updateSelection((Product) ProductCatalog.getOrCreate(getApplicationContext()).getVisibleProducts().get(0));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
