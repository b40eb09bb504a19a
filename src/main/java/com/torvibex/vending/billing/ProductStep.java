/*
 * Starts a QueryPurchasedTask for the given id, which is an item group id when called from
 * startUpdate, using the manager's retry count, timeout and the range from startDate to the day
 * the manager was built. Any failure to start the task is logged and reported as UNDEFINED.
 */
package com.torvibex.vending.billing;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.torvibex.vending.result.ResultDispatcher;

import java.util.concurrent.RejectedExecutionException;

final class ProductStep implements BillingStep {
	private IapServiceManager manager;
	private String productId;
	private Activity activity;
	private ResultDispatcher listener;
	
	ProductStep(IapServiceManager manager, Activity activity, ResultDispatcher listener, String productId) {
		this.manager = manager;
		this.activity = activity;
		this.listener = listener;
		this.productId = productId;
	}

	@Override
	public void execute() {
		try {
			// The older query is asked to stop before its handle is overwritten, since the shared
			// field is what later steps and cancelAllTasks use to reach it.
			if ((this.manager.purchasedTask != null)
					&& (manager.purchasedTask.getStatus() != AsyncTask.Status.FINISHED)) {
				manager.purchasedTask.cancel(true);
			}
			this.manager.purchasedTask = new QueryPurchasedTask(
					this.manager, this.activity, this.listener, this.productId,
					this.manager.retryCount, this.manager.timeoutSeconds,
					this.manager.startDate, this.manager.currentDate);
			
			this.manager.purchasedTask.execute(new String[0]);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
			Log.e("shdd", e.toString());
			this.listener.fail(BillingError.UNDEFINED);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("shdd", e.toString());
			this.listener.fail(BillingError.UNDEFINED);
			return;
		}
	}
}
