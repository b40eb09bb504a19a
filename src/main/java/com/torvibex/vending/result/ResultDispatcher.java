package com.torvibex.vending.result;

import com.torvibex.vending.billing.BillingError;
import com.torvibex.vending.res.result.listener.AvailableListener;
import com.torvibex.vending.res.result.listener.CombinedListener;
import com.torvibex.vending.res.result.listener.ListListener;
import com.torvibex.vending.res.result.listener.VerifyListener;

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
	
	public final void fail(BillingError resultCode)
	{
		if (availableListener != null ) {
			availableListener.onResult(new AvailableResult(resultCode, null));
		}
		
		else if (listListener != null) {
			listListener.onResult(new ListResult(resultCode, null));
		}
		
		else if (verifyListener != null) {
			verifyListener.onResult(new VerifyResult(resultCode, null, null));
		}
		
		else if (combinedListener != null) {
			combinedListener.onResult(new CombinedResult(resultCode, null, null));
		}
	}
	
	public final void notifyAvailable(AvailableResult result)
	{
		if (availableListener != null) {
			availableListener.onResult(result);
		}
		else {
			throw new RuntimeException("Try notify uninitialized IAP-result listener.");
		}
	}
	
	public final void notifyVerify(VerifyResult result)
	{
		if (verifyListener != null) {
			verifyListener.onResult(result);
		}
		else {
			throw new RuntimeException("Try notify uninitialized IAP-result listener.");
		}
	}
	
	public final void notifyCombined(CombinedResult result)
	{
		if (combinedListener != null) {
			combinedListener.onResult(result);
		}
		else {
			throw new RuntimeException("Try notify uninitialized IAP-result listener.");
		}
	}
	
	public final void notifyList(ListResult result)
	{
		if (listListener != null) {
			listListener.onResult(result);
		}
		else {
			throw new RuntimeException("Try notify uninitialized IAP-result listener.");
		}
	}
}
