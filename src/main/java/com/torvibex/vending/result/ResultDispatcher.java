/*
 * Routes task results to the single listener supplied at construction, because each constructor
 * sets exactly one field and leaves the others null. fail works for any listener kind by building
 * an empty result of the matching type. Each notify method works only when the dispatcher was
 * built with its own listener kind.
 */
package com.torvibex.vending.result;

import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.result.listener.AvailableListener;
import com.torvibex.vending.result.listener.CombinedListener;
import com.torvibex.vending.result.listener.ListListener;
import com.torvibex.vending.result.listener.VerifyListener;

public final class ResultDispatcher
{
	private AvailableListener availableListener = null;
	private ListListener listListener           = null;
	private VerifyListener verifyListener       = null;
	private CombinedListener combinedListener   = null;
	
	public ResultDispatcher(AvailableListener l)
	{
		this.availableListener = l;
	}
	
	public ResultDispatcher(VerifyListener l)
	{
		this.verifyListener = l;
	}

	public ResultDispatcher(CombinedListener cl)
	{
		this.combinedListener = cl;
	}

	public ResultDispatcher(ListListener l)
	{
		this.listListener = l;
	}
	
	/**
	 * Checks listeners in a fixed order and calls at most one; if the constructor was given null,
	 * the failure is silently dropped.
	 */
	public final void fail(BillingError resultCode)
	{
		if (availableListener != null ) {
			availableListener.onAvailableResult(new AvailableResult(resultCode, null));
		}
		
		else if (listListener != null) {
			listListener.onListResult(new ListResult(resultCode, null));
		}
		
		else if (verifyListener != null) {
			verifyListener.onVerifyResult(new VerifyResult(resultCode, null, null));
		}
		
		else if (combinedListener != null) {
			combinedListener.onCombinedResult(new CombinedResult(resultCode, null, null));
		}
	}
	
	public final void notifyAvailable(AvailableResult result)
	{
		if (availableListener != null) {
			availableListener.onAvailableResult(result);
		}
		else {
			// For example, a dispatcher built with a ListListener throws here when given an
			// AvailableResult, so each task must be paired with the matching listener.
			throw new RuntimeException("Try notify uninitialized IAP-result listener.");
		}
	}
	
	public final void notifyVerify(VerifyResult result)
	{
		if (verifyListener != null) {
			verifyListener.onVerifyResult(result);
		}
		else {
			throw new RuntimeException("Try notify uninitialized IAP-result listener.");
		}
	}
	
	public final void notifyCombined(CombinedResult result)
	{
		if (combinedListener != null) {
			combinedListener.onCombinedResult(result);
		}
		else {
			throw new RuntimeException("Try notify uninitialized IAP-result listener.");
		}
	}
	
	public final void notifyList(ListResult result)
	{
		if (listListener != null) {
			listListener.onListResult(result);
		}
		else {
			throw new RuntimeException("Try notify uninitialized IAP-result listener.");
		}
	}
}
