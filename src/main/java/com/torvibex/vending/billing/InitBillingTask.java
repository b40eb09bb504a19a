/*
 * Checks billing service readiness on a worker thread by fetching the manager's upgrade info. Back
 * on the UI thread, it either marks the manager ready and continues through its callback handler
 * or maps the status code to a BillingError for the dispatcher. It must run after binding, because
 * onPreExecute cancels when the manager has no callback handler yet.
 */
package com.torvibex.vending.billing;

import android.app.Activity;
import android.os.AsyncTask;

import com.torvibex.vending.res.model.ResponseStatus;
import com.torvibex.vending.result.ResultDispatcher;

final class InitBillingTask extends AsyncTask
{
	private IapServiceManager manager             = null;
	private Activity mActivity                    = null;
	private ResultDispatcher listener             = null;
	
	/**
	 * getUpgradeInfo's result replaces this whole object, so onPostExecute reads whichever status
	 * the background step left here.
	 */
	private ResponseStatus status                 = new ResponseStatus();
	
	public InitBillingTask(IapServiceManager manager, Activity activity, ResultDispatcher l)
	{
		this.manager = manager;
		mActivity = activity;
		listener = l;
	}
	
	private Boolean initBilling()
	{
		try
		{
			// State 2 means the service is already initialized.
			if (manager.mState == 2) {
				status.setErrorCode(0);
			} else {
				status = manager.getUpgradeInfo();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// An exception yields false, which onPostExecute reports as INIT_IAP_FAIL and then
			// logs the status.
			return false;
		}
		return true;
	}

	@Override
	protected final Object doInBackground(Object[] arg0)
	{
		return Boolean.valueOf(initBilling());
	}
	
	@Override
    protected final void onCancelled()
    {
        super.onCancelled();
    }

	@Override
	protected final void onPostExecute(Object result)
	{
		if (true == ((Boolean)result).booleanValue()) 
        {
        	if (status.getErrorCode() == 0) {
        		// Recording state 2 lets a later run skip getUpgradeInfo entirely.
        		manager.mState = 2;
        		manager.callbackHandler.onInitComplete();
        	} else {
        		switch(status.getErrorCode())
        		{
        		case -1001:
        			listener.fail(BillingError.UPDATE_IAP_PACKAGE);
        			break;
        		case -1005:
        			listener.fail(BillingError.PRODUCT_DOES_NOT_EXIST);
        			break;
        		default:
        			listener.fail(BillingError.INIT_IAP_FAIL);
        		}
        	}
		}
		else
		{
			listener.fail(BillingError.INIT_IAP_FAIL);
        	status.logError();
		}
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, and onCancelled here
		// only calls super, so no listener hears about it.
		if (listener == null || manager.callbackHandler == null || mActivity == null) {
			cancel(true);
		}
	}
}
