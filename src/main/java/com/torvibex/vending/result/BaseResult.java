/*
 * Holds the BillingError shared by every result; the tasks here pass null on success.
 */
package com.torvibex.vending.result;

import com.torvibex.vending.billing.BillingError;

public class BaseResult
{
	public final BillingError resultCode;
	
	public BaseResult(BillingError resultCode)
	{
		this.resultCode = resultCode;
	}
}
