/*
 * Drives a screen for BillingClient requests. onCreate builds the layout, creates the client and
 * binds four buttons to click listeners. Each listener shows the progress bar and starts one
 * request, passing this activity as the listener. Every reply callback hides the bar and logs
 * either the returned items or the result code. The package-private billing field is read directly
 * by those listeners. onActivityResult, onStop and onDestroy forward to the client.
 */
package sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.torvibex.vending.res.LayoutIds;
import com.torvibex.vending.res.ResourceIds;
import com.torvibex.vending.billing.BillingClient;
import com.torvibex.vending.res.model.ProductItem;
import com.torvibex.vending.res.model.PurchaseItem;
import com.torvibex.vending.result.AvailableResult;
import com.torvibex.vending.result.CombinedResult;
import com.torvibex.vending.result.ListResult;
import com.torvibex.vending.result.VerifyResult;
import com.torvibex.vending.result.listener.AvailableListener;
import com.torvibex.vending.result.listener.CombinedListener;
import com.torvibex.vending.result.listener.ListListener;
import com.torvibex.vending.result.listener.VerifyListener;

import java.util.Collection;

/**
 * Implements all four result listeners, so each request's reply arrives in one of the on...Result
 * methods below.
 */
public class ContainerActivity extends Activity implements AvailableListener,
		VerifyListener, CombinedListener, ListListener {

	// working variables
	BillingClient billing = null;

	/**
	 * Needs the layout set in onCreate; every result callback calls it first, so the bar is hidden
	 * on success and on error alike.
	 */
	private void hideProgress() {
		ProgressBar progressBar = (ProgressBar) findViewById(ResourceIds.dialogIconId);
		progressBar.setVisibility(View.GONE);
	}

	// %%% ALL purposes callbacks
	@Override
	public final void onAvailableResult(final AvailableResult availableResult) {
		Log.i("shdd","> > > avaliableIAP < < <");
		hideProgress();
		// A null resultCode marks success; only then are results read and cast to ProductItem,
		// otherwise only the code is logged.
		if (availableResult.resultCode == null) {
			for (final ProductItem o : (Collection<ProductItem>) availableResult.results) {
				Log.i("shdd", o.describe());
			}
		}
		else {
			Log.i("shdd", availableResult.resultCode.toString());
		}
	}

	@Override
	public final void onVerifyResult(final VerifyResult verifyResult) {
		Log.i("shdd",">>>>>> buyComplete <<<<<<");
		hideProgress();
		// On success both the verify response and the original purchase request are logged.
		if (verifyResult.resultCode == null) {
			Log.i("shdd", verifyResult.verifyResponse.describe());
			Log.i("shdd", verifyResult.purchaseRequest.describe());
		}
		else {
			Log.i("shdd", verifyResult.resultCode.toString());
		}
	}

	@Override
	public final void onCombinedResult(final CombinedResult listResult) {
		Log.i("shdd","> > > purchasedAndAvaliableIAP < < <");
		hideProgress();
		// Success carries two lists: purchased items under listResult and offered products under
		// availableResult, logged in that order.
		if (listResult.resultCode == null) {
			Log.i("shdd","> > > purchasedAndAvaliableIAP - - - - PURCHASED < < <");
			for (final PurchaseItem o : (Collection<PurchaseItem>) listResult.listResult.items)
				Log.i("shdd", o.describe());
			Log.i("shdd","> > > purchasedAndAvaliableIAP - - - - AVAILABLE  < < <");
			for (final ProductItem o : (Collection<ProductItem>) listResult.availableResult.results)
				Log.i("shdd", o.describe());
			Log.i("shdd","> > > purchasedAndAvaliableIAP - - - - END  < < <");
		} else {
			Log.i("shdd", listResult.resultCode.toString());
			
		}
	}

	@Override
	public final void onListResult(final ListResult listResult) {
		Log.i("shdd", "> > > purchasedIAP < < <");
		hideProgress();
		if (listResult.resultCode == null) {
			for (final PurchaseItem o : (Collection<PurchaseItem>) listResult.items)
				Log.i("shdd",o.describe());
		}
		else {
			Log.i("shdd", listResult.resultCode.toString());
		}
	}

	// activity handlers

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null check covers the field still being null, as it is before onCreate assigns it.
		if (billing != null)
			billing.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because hideProgress and the findViewById calls below look
		// up views in it.
		setContentView(LayoutIds.progressLayoutId);
		billing = new BillingClient(this, 1);
		hideProgress();
		// remap buttons
		Button button;
		// Button mapping: positive starts the purchased list, negative the available list, message
		// the purchase, and title the combined query.
		button = (Button) findViewById(ResourceIds.dialogPositiveId);
		button.setOnClickListener(new GetPurchasedClickListener(this));
		
		button = (Button) findViewById(ResourceIds.dialogNegativeId);
		button.setOnClickListener(new GetAvailableClickListener(this));
		
		button = (Button) findViewById(ResourceIds.dialogMessageId);		
		button.setOnClickListener(new BuyClickListener(this));
		
		button = (Button) findViewById(ResourceIds.dialogTitleId);		
		button.setOnClickListener(new GetPurchasedAndAvailableClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (billing != null)
			billing.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (billing != null)
			billing.onStop();
	}
}
