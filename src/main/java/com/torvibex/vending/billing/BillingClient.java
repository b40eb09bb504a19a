/*
 * Public entry point that runs a billing request as a chain of BillingStep objects. Each start
 * method makes a fresh ResultDispatcher for the caller's listener, cancels the manager's running
 * tasks, sets followUpStep for the real work plus initStep and currentStep, then executes
 * currentStep. The activity must forward onActivityResult here so the account and payment screens
 * can resume the chain. InitHandler runs followUpStep once initialization completes.
 */
package com.torvibex.vending.billing;

import android.app.Activity;
import android.content.Intent;

import com.torvibex.vending.result.ResultDispatcher;
import com.torvibex.vending.result.listener.AvailableListener;
import com.torvibex.vending.result.listener.CombinedListener;
import com.torvibex.vending.result.listener.ListListener;
import com.torvibex.vending.result.listener.VerifyListener;

public class BillingClient {

	private Activity mActivity;
	private BillingStep currentStep = null;
	BillingStep initStep = null;
	/**
	 * Read by InitHandler.onInitComplete, so each start method sets it before executing any step.
	 */
	BillingStep followUpStep = null;
	private ResultDispatcher resultDispatcher = null;
	InitHandler initHandler = null;
	private IapServiceManager serviceManager = null;
	
	public BillingClient(Activity activity, int apiVersion) {
		this.mActivity = activity;
		this.initHandler = new InitHandler(this);
		this.serviceManager = new IapServiceManager(this.mActivity, this.initHandler, apiVersion);
	}
	
	public void startPurchase(String productId, AvailableListener callback) {
		this.resultDispatcher = new ResultDispatcher(callback);
		// Tasks from an earlier request are cancelled before new steps are built for this one.
		this.serviceManager.cancelAllTasks();
		this.followUpStep = this.serviceManager.createPurchaseStep(mActivity, this.resultDispatcher, productId);
		initStep = new InitStepCallback(this);
		
		// The purchase path opens no account screen: it checks install and signature, then binds
		// directly.
		currentStep = new InstallCheckStep(serviceManager, this.mActivity, this.resultDispatcher);
		currentStep.execute();
	}
	
	public void startProductQuery(String productId, CombinedListener callback) {
		this.resultDispatcher = new ResultDispatcher(callback);
		this.serviceManager.cancelAllTasks();
		this.followUpStep = new PurchaseFlow(this.serviceManager, this.resultDispatcher, this.mActivity, productId);
		initStep = this.serviceManager.createPaymentStep(this.mActivity, this.resultDispatcher);
		// Starts with the account activity; its OK result in onActivityResult triggers binding.
		currentStep = this.serviceManager.createAccountStep(this.mActivity, this.resultDispatcher);
		currentStep.execute();
	}
	
	public void startUpdate(String itemGroupId, ListListener callback) {
		this.resultDispatcher = new ResultDispatcher(callback);
		this.serviceManager.cancelAllTasks();
		this.followUpStep = this.serviceManager.createProductStep(mActivity, this.resultDispatcher, itemGroupId);
		initStep = this.serviceManager.createPaymentStep(mActivity, this.resultDispatcher);
		currentStep = this.serviceManager.createAccountStep(mActivity, this.resultDispatcher);
		currentStep.execute();
	}
	
	public void startPurchaseForGroup(String itemGroupId, final String productId, VerifyListener callback) {
		this.resultDispatcher = new ResultDispatcher(callback);
		this.serviceManager.cancelAllTasks();
		// This follow-up opens the payment method list; its outcome arrives under request code
		// 4081 and is verified there.
		this.followUpStep = new PaymentMethodStep(serviceManager, this.mActivity, itemGroupId, productId);
		initStep = this.serviceManager.createPaymentStep(this.mActivity, resultDispatcher);
		currentStep = this.serviceManager.createAccountStep(this.mActivity, resultDispatcher);
		currentStep.execute();
	}
	
	public void setTimeout(int timeoutSecond) {
		// Values below 2 are raised to 2, e.g. 0 becomes 2 while 5 stays 5.
		if (timeoutSecond < 2)
			timeoutSecond = 2;
		this.serviceManager.setTimeout(timeoutSecond);
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only for the billing request codes, telling the caller the result was
		// consumed.
		return this.serviceManager.handleActivityResult(requestCode, resultCode, data, this.resultDispatcher);
	}
	
	public void onDestroy() {
		// Unbinds and resets the manager's service state.
		serviceManager.disconnect();
	}
	
	public void onStop() {
		if (serviceManager != null)
			serviceManager.cancelAllTasks();
	}
	
	
}
