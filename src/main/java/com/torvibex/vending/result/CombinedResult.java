/*
 * Bundles an AvailableResult and a ListResult that share one result code; note that the
 * constructor takes the list collection before the available one.
 */
package com.torvibex.vending.result;

import com.torvibex.vending.billing.BillingError;

import java.util.Collection;

public final class CombinedResult extends BaseResult
{
	public AvailableResult availableResult  = null;
	public ListResult      listResult       = null;
	
	public CombinedResult(BillingError resultCode, Collection listCollection, Collection availableCollection) 
	{
		super(resultCode);
		availableResult = new AvailableResult(resultCode, availableCollection);
		listResult = new ListResult(resultCode, listCollection); 
	}
}
