/*
 * Carries listed items; fail builds it with null items, so items is filled only on success.
 */
package com.torvibex.vending.result;

import com.torvibex.vending.billing.BillingError;

import java.util.Collection;

public final class ListResult extends BaseResult
{
	public final Collection items;
	
	public ListResult(BillingError resultCode, Collection items) 
	{
		super(resultCode);
		this.items = items;
	}
}
