/*
 * Holds the binding to the IAP service and the latest instance of each billing AsyncTask, so steps
 * can cancel and replace them. Steps call bindAndRun, which binds when mState is 0 and then hands
 * control to BindResultHandler; the request methods call the bound interface and return null when
 * the remote call fails. handleActivityResult turns results from the payment-method and account
 * screens into further work or a BillingError on the dispatcher. Retry count, timeout, item type
 * and date range live here and are read by steps when they build tasks.
 */
package com.torvibex.vending.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.torvibex.vending.res.model.PurchaseRequest;
import com.torvibex.vending.res.model.ResponseStatus;
import com.torvibex.vending.result.ResultDispatcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public final class IapServiceManager {
	private int apiVersion = 1;
	private Context mContext = null;
	/**
	 * Non-null only while bound; set by IapServiceConnection on connect and cleared on disconnect.
	 */
	com.b.a.a.a iapService = null;
	ServiceConnection serviceConnection = null;
	/**
	 * The most recent task of each kind; steps cancel an unfinished one before storing its
	 * replacement.
	 */
	InitBillingTask initTask = null;
	QueryAvailableTask availableTask = null;
	QueryPurchasedTask purchasedTask = null;
	private VerifyPurchaseTask updateTask = null;
	/**
	 * 0 when unbound, 1 once IapServiceConnection holds a service; bindAndRun skips binding when
	 * it is above 0.
	 */
	int mState = 0;
	String itemType = "01";
	protected int retryCount = 1;
	protected int timeoutSeconds = 150;
	/**
	 * startDate and currentDate bound the purchased-items query; currentDate is formatted once,
	 * when the manager is built, as yyyyMMdd in the US locale, so a manager kept past midnight
	 * still uses the earlier day.
	 */
	protected String startDate = "20130101";
	protected String currentDate = (new SimpleDateFormat("yyyyMMdd", Locale.US)).format(new Date());

	InitHandler callbackHandler;

	public IapServiceManager(Context context, InitHandler callback, int billingVersion) {
		// Keeps the application context rather than the activity for binding and for the package
		// name.
		this.mContext = context.getApplicationContext();
		this.apiVersion = billingVersion;
		this.callbackHandler = callback;
	}

	/**
	 * Null and finished tasks are left alone; others are cancelled with interruption allowed.
	 */
	private static void cancelTask(AsyncTask task) {
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED)
			return;
		task.cancel(true);
	}

	void bindAndRun(ResultDispatcher listener) {
		BindResultHandler bindCallback = new BindResultHandler(this, listener);
		// Already bound: reports success at once without rebinding.
		if (this.mState > 0)
			bindCallback.onBindComplete(0);
		else {
			this.serviceConnection = new IapServiceConnection(this, bindCallback);
			Intent i = new Intent().setComponent(new ComponentName("com.sec.android.iap", "com.sec.android.iap.service.IAPService"));
			// BIND_AUTO_CREATE starts the service if needed.
			this.mContext.bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Returns false only when the package manager throws NameNotFoundException for the IAP
	 * package.
	 */
	public static boolean isIapInstalled(Context context) {
		PackageManager packageManager = context.getPackageManager();
		boolean flag = true;
		try {
			packageManager.getApplicationInfo("com.sec.android.iap", 128);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * True only when the first signing certificate's hashCode equals the fixed value; any
	 * exception, such as a missing package, yields false.
	 */
	public static boolean hasValidSignature(Context context) {
		boolean flag = false;
		try {
			flag = context.getPackageManager().getPackageInfo("com.sec.android.iap", 64).signatures[0].hashCode() == 2055122763;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Asks the bound service for a numbered item range of one group, passing apiVersion and this
	 * app's package name; null on RemoteException.
	 */
	public final Bundle requestBundle(String itemGroupId, int startNum, int endNum, String itemType) {
		Bundle list = null;
		try {
			list = this.iapService.a(this.apiVersion, this.mContext.getPackageName(), itemGroupId, startNum, endNum, itemType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Like requestBundle, but asks for the bought items between two dates and passes no apiVersion.
	 */
	public final Bundle requestBundleWithGroup(String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
		Bundle list = null;
		try {
			list = this.iapService.a(this.mContext.getPackageName(), itemGroupId, startNum, endNum, startDate, endDate);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public final BillingStep createPaymentStep(Activity activity, ResultDispatcher callback) {
		return new PaymentStep(this, activity, callback);
	}

	public final BillingStep createPurchaseStep(Activity activity,
			ResultDispatcher listener, String productId) {
		return new PurchaseStep(this, activity, listener, productId);
	}
	
	/**
	 * Opens the payment method screen with this app's package name and the item ids as extras;
	 * request code 4081 routes its result back through handleActivityResult. An exception while
	 * starting it is only logged, so the dispatcher hears nothing.
	 */
	public final void startPaymentMethodList(Activity activity, String itemGroupId, String itemId) {
		try {
			Bundle params = new Bundle();
			params.putString("THIRD_PARTY_NAME", this.mContext.getPackageName());
			params.putString("ITEM_GROUP_ID", itemGroupId);
			params.putString("ITEM_ID", itemId);
			ComponentName componentName = new ComponentName("com.sec.android.iap",
					"com.sec.android.iap.activity.PaymentMethodListActivity");
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setComponent(componentName);
			intent.putExtras(params);
			activity.startActivityForResult(intent, 4081);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true for the two billing request codes and false for any other, leaving that result
	 * to the caller.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent intent, ResultDispatcher listener) {
		switch (requestCode) {
		case 4081:
			if (intent == null) {
				listener.fail(BillingError.UNDEFINED);
				return true;
			} else {
				Bundle extras = intent.getExtras();
				int statusCode = 1;
				if (extras != null) {
					extras.getString("THIRD_PARTY_NAME");
					statusCode = extras.getInt("STATUS_CODE");
					extras.getString("ERROR_STRING");
					extras.getString("ITEM_ID");
				} else
					listener.fail(BillingError.PAYMENT_NO_DATA_IAP);

				// resultCode -1 is RESULT_OK; STATUS_CODE 0 means success and starts verification,
				// while unknown codes become PAYMENT_FAILED.
				if (-1 == resultCode) { //result OK
					if (statusCode == 0) {
						PurchaseRequest purchaseObj = new PurchaseRequest(extras.getString("RESULT_OBJECT"));
						try {
							// Only the latest verification is kept: an unfinished one is cancelled
							// before the new task is stored and started.
							if ((this.updateTask != null)
									&& (this.updateTask.getStatus() != AsyncTask.Status.FINISHED))
								this.updateTask.cancel(true);
							this.updateTask = new VerifyPurchaseTask(purchaseObj, listener);
							this.updateTask.execute(new Void[0]);
						} catch (RejectedExecutionException e) {
							e.printStackTrace();
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							return true;
						}
					} else if (statusCode == -1005){
						listener.fail(BillingError.PRODUCT_DOES_NOT_EXIST);
					} else if (statusCode == -1003) {
						listener.fail(BillingError.ALREADY_PURCHASED);
					} else {
						listener.fail(BillingError.PAYMENT_FAILED);
					}
				} else if (resultCode == 0) { //result Cancel
					listener.fail(BillingError.PAYMENT_CANCELLED);
				}
				return true;
			}
		// Account screen result: OK continues by binding the service through bindAndRun.
		case 4082:
			if (-1 == resultCode) {
				bindAndRun(listener);
			} else if (resultCode == 0) {
				listener.fail(BillingError.AUTHENTICATION_CANCELED);
			} else {
				listener.fail(BillingError.AUTHENTICATION_UNDEFINED);
			}
			return true;
		}
		return false;
	}

	/**
	 * Called before each new request and on stop; unfinished tasks of all four kinds are
	 * cancelled.
	 */
	public final void cancelAllTasks() {
		cancelTask(this.initTask);
		cancelTask(this.purchasedTask);
		cancelTask(this.availableTask);
		cancelTask(this.updateTask);
	}

	public final BillingStep createAccountStep(Activity activity, ResultDispatcher callback) {
		return new AccountStep(this, activity, callback);
	}

	public final BillingStep createProductStep(Activity activity, ResultDispatcher callback, String itemGroupId) {
		return new ProductStep(this, activity, callback, itemGroupId);
	}
	
	/**
	 * Fills the status from STATUS_CODE and ERROR_STRING of the service's reply; on a null bundle
	 * or RemoteException the status keeps its defaults.
	 */
	public final ResponseStatus getUpgradeInfo() {
		ResponseStatus status = new ResponseStatus();
		try {
			Bundle bundle = this.iapService.k(this.apiVersion);
			if (bundle != null) {
				status.setErrorCode(bundle.getInt("STATUS_CODE"));
				status.setErrorString(bundle.getString("ERROR_STRING"));
				bundle.getString("IAP_UPGRADE_URL");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Unbinds only when a connection exists, but always resets state so the next bindAndRun binds
	 * again.
	 */
	public final void disconnect() {
		if ((this.mContext != null) && (this.serviceConnection != null)) {
			this.mContext.unbindService(this.serviceConnection);
		}
		this.mState = 0;
		this.serviceConnection = null;
		this.iapService = null;
	}

	/**
	 * No lower bound here; BillingClient raises values under 2 before calling.
	 */
	public final void setTimeout(int seconds) {
		this.timeoutSeconds = seconds;
	}
}
