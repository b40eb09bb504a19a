/*
 * Builds and starts an availability query for one product, reading the manager's settings at
 * execute time, so a setTimeout made after this step is created still applies.
 */
package com.torvibex.vending.billing;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.torvibex.vending.result.ResultDispatcher;

import java.util.concurrent.RejectedExecutionException;

/**
 * Queries availability of one product, using the manager's retry count, timeout and item type.
 */
final class PurchaseStep implements BillingStep {
	private IapServiceManager manager;
	private String productId;
	private Activity activity;
	private ResultDispatcher listener;

	PurchaseStep(IapServiceManager manager, Activity activity, ResultDispatcher listener, String productId) {
		this.manager = manager;
		this.activity = activity;
		this.listener = listener;
		this.productId = productId;
	}

	@Override
	public void execute() {
		try {
			// An unfinished earlier availability query is cancelled before the field is
			// overwritten, since the field is cancelAllTasks' only handle on it.
			if ((this.manager.availableTask != null)
					&& (manager.availableTask.getStatus() != AsyncTask.Status.FINISHED)) {
				manager.availableTask.cancel(true);
			}
			this.manager.availableTask = new QueryAvailableTask(
					manager, activity, listener, productId, manager.retryCount,
					manager.timeoutSeconds, manager.itemType);
			this.manager.availableTask.execute(new String[0]);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
			Log.e("shdd", e.toString());
			listener.fail(BillingError.UNDEFINED);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("shdd", e.toString());
			listener.fail(BillingError.UNDEFINED);
			return;
		}
	}
}
