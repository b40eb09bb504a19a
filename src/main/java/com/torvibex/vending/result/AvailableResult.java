/*
 * Carries the available products; the collection is null when ResultDispatcher.fail builds this
 * result.
 */
package com.torvibex.vending.result;

import com.torvibex.vending.billing.BillingError;

import java.util.Collection;

public final class AvailableResult extends BaseResult
{
	public final Collection results;
	
	public AvailableResult(BillingError resultCode, Collection results) 
	{
		super(resultCode);
		this.results = results;
	}
}
