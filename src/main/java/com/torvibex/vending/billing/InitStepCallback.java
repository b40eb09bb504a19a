/*
 * Step that, when executed, reports initialization complete, which runs the client's followUpStep.
 */
package com.torvibex.vending.billing;

final class InitStepCallback implements BillingStep {
	private BillingClient billingClient;

	InitStepCallback(BillingClient client) {
		this.billingClient = client;
	}
	
	@Override
	public void execute() {
		this.billingClient.initHandler.onInitComplete();
	}
}
