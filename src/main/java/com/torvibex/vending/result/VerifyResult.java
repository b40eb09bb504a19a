/*
 * Pairs the verification response with the original purchase request, so a listener can match the
 * outcome to what was bought; both are null when fail builds this result.
 */
package com.torvibex.vending.result;

import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.res.model.PurchaseRequest;
import com.torvibex.vending.res.model.PurchaseVerifyResponse;

public final class VerifyResult extends BaseResult
{
	public final PurchaseVerifyResponse verifyResponse;
	public final PurchaseRequest purchaseRequest;
	
	public VerifyResult(BillingError resultCode, PurchaseVerifyResponse responses, PurchaseRequest request) 
	{
		super(resultCode);
		this.verifyResponse = responses;
		this.purchaseRequest = request;
	}
}
