/*
 * Asks the manager for a page of products in an item group on a worker thread and parses each
 * returned string into a ProductItem. The worker fills availableList and status; onPostExecute
 * then hands the list to notifyAvailable or turns the status code into a BillingError through
 * fail. availableList is created in onPreExecute, so the task must be started with execute for the
 * list to exist when the worker adds to it.
 */
package com.torvibex.vending.billing;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.torvibex.vending.res.model.ProductItem;
import com.torvibex.vending.res.model.ResponseStatus;
import com.torvibex.vending.result.AvailableResult;
import com.torvibex.vending.result.ResultDispatcher;

import java.util.ArrayList;

final class QueryAvailableTask extends AsyncTask
{
	private IapServiceManager manager    = null;
	private ArrayList availableList      = null;
	private ResponseStatus status        = new ResponseStatus();
	
	private String itemGroupId           = ""; 
	private int startIndex               = 1;
	private int count                    = 15;
	private String itemType              = "";
	
	private Activity mActivity           = null;
	private ResultDispatcher listener    = null;
	
	public QueryAvailableTask(IapServiceManager manager, Activity activity, ResultDispatcher l, String itemGroupId, int startIndex, int count, String itemType)
	{
		this.manager = manager;
		mActivity = activity;
		
		this.itemGroupId = itemGroupId;
		this.startIndex = startIndex;
		// Stores one less than the requested count, so a caller asking for 15 items passes 14 to
		// requestBundle.
		this.count = count - 1;
		this.itemType = itemType;
		
		listener = l;
	}
	
	private Boolean queryAvailable()
	{
		try
		{
			Bundle serviceResponse = manager.requestBundle(itemGroupId, startIndex, count, itemType);
		    // The status code is read before the list, and only code 0 leads to parsing
		    // RESULT_LIST; other codes are logged and left for onPostExecute to map.
		    status.setErrorCode(serviceResponse.getInt("STATUS_CODE"));
		    status.setErrorString(serviceResponse.getString("ERROR_STRING"));
		    serviceResponse.getString("IAP_UPGRADE_URL");

		    if (status.getErrorCode() == 0) {
	            ArrayList<String> responseList = serviceResponse.getStringArrayList("RESULT_LIST");
	            // A missing RESULT_LIST leaves the list empty, which is still delivered as a
	            // success.
	            if (responseList != null) {
	                for (String thisResponse : responseList)
	                	availableList.add(new ProductItem(thisResponse));
	            }
		    }
		    else {
		    	status.logError();
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one thrown while building a ProductItem, discards the
			// partial list and leads to GET_AVALIABLE_FAIL.
			return false;
		}
		
		return true;
	}

	@Override
	protected final Object doInBackground(Object[] arg0)
	{
		return Boolean.valueOf(queryAvailable());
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
        		listener.notifyAvailable(new AvailableResult(null, availableList));
        	} else {
        		switch(status.getErrorCode())
        		{
        		// Only -1001 and -1005 get their own BillingError values; every other nonzero code
        		// becomes GET_AVALIABLE_FAIL.
        		case -1001:
        			listener.fail(BillingError.UPDATE_IAP_PACKAGE);
        			status.logError();
        			break;
        		case -1005:
        			listener.fail(BillingError.PRODUCT_DOES_NOT_EXIST);
        			break;
        		default:
        			listener.fail(BillingError.GET_AVALIABLE_FAIL);
        			status.logError();
        		}
        	}
        }
        else
        {
            listener.fail(BillingError.GET_AVALIABLE_FAIL);
        }
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		
		if (mActivity == null && listener == null) {
			cancel(true);
		}
		
		// Allocated on the UI thread before doInBackground runs, so each execution starts the
		// worker on an empty list.
		availableList = new ArrayList();
	}
}
