/*
 * Init step that replaces any unfinished InitBillingTask on the manager with a new one and starts
 * it; if starting throws, for example RejectedExecutionException from a full executor, the
 * dispatcher gets UNDEFINED.
 */
package com.torvibex.vending.billing;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.torvibex.vending.result.ResultDispatcher;

import java.util.concurrent.RejectedExecutionException;

final class PaymentStep implements BillingStep {
	private Activity activity;
	private IapServiceManager manager;
	private ResultDispatcher listener;
	
	PaymentStep(IapServiceManager manager, Activity activity, ResultDispatcher listener) {
		this.manager = manager;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void execute() {
		try {
			// Cancel before overwriting, since the field is cancelAllTasks' only handle on the old
			// task.
			if ((this.manager.initTask != null)
					&& (manager.initTask.getStatus() != AsyncTask.Status.FINISHED))
				this.manager.initTask.cancel(true);
			manager.initTask = new InitBillingTask(
					this.manager, this.activity, this.listener);
			manager.initTask.execute(new String[0]);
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
