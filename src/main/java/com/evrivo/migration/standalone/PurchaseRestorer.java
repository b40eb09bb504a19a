/*
 * Restores the user's purchases as a ServiceRequest and reports the outcome through the responder
 * supplied by the base class. execute picks a restore task for the build's store type and runs it
 * without a dialog. The task reports back through the ContextHolder, which was built with this
 * object as its OperationCallback, so onSuccess or onError is called. onSuccess refreshes the
 * purchase state and answers ok or failed according to the stored level.
 */
package com.evrivo.migration.standalone;

import android.content.ContextWrapper;

import com.torvibex.container.BaseBuyTask;
import com.torvibex.container.ContextHolder;
import com.torvibex.container.OperationCallback;
import com.torvibex.container.RestoreTask;
import com.evrivo.billing.ServiceRequest;
import com.evrivo.core.StoreType;
import com.evrivo.oald.billing.PurchaseLevel;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.evrivo.oald.billing.PurchaseUpdater;

/**
 * This class restores user purchases and reports the result to its responder
 */
public final class PurchaseRestorer extends ServiceRequest
		implements OperationCallback {

	private final ContextHolder licenseManager;

	public PurchaseRestorer(ContextWrapper ctx) {
		super(ctx);
		this.licenseManager = new ContextHolder(this, ctx);
	}

	@Override
	public void execute() {
		final ContextHolder licenseManager = this.licenseManager;
		BaseBuyTask purchaseRestorer = null;

		// Only GOOGLE and GOOGLE_NODRM builds have a restore task. Any other store type throws
		// before a task is created, so purchaseRestorer is never null at the two calls below.
		switch (StoreType.DEFAULT) {
			case GOOGLE:
			case GOOGLE_NODRM:
				purchaseRestorer = new RestoreTask(licenseManager);
				break;
			default:
				throw new RuntimeException("Try to restore purchases for build " + StoreType.DEFAULT);
		}

		purchaseRestorer.suppressDialog();
		purchaseRestorer.execute("");
	}

	public void onError() {
		getResponder().onError(com.android.vending.licensing.a.UNKNOWN_MARKET_ERROR.ordinal());
	}

	public void onSuccess() {
		PurchaseUpdater.update(context);
		// The level other apps see: a trial of the demo counts as none.
		final PurchaseLevel purchaseLevel = PurchaseStateStore.getStoredState(context);
		switch (purchaseLevel) {
			case FULL:
			case FULL_UPGRADED:
			case BASIC:
				getResponder().respondOk();
				break;
			case NONE:
				getResponder().respondFailed();
				break;
			default:
				getResponder().respondFailed();
				break;
		}
	}
}
