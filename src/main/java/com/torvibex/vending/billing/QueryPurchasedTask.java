/*
 * Fetches purchase records for an item group, limited by an index window and a date range, on a
 * worker thread, and parses each returned string into a PurchaseItem. The worker fills
 * purchasedList and status; onPostExecute delivers the list through notifyList or a BillingError
 * through fail. The dispatcher must therefore be built with a ListListener, or the success path
 * throws.
 */
package com.torvibex.vending.billing;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.torvibex.vending.res.model.PurchaseItem;
import com.torvibex.vending.res.model.ResponseStatus;
import com.torvibex.vending.result.ListResult;
import com.torvibex.vending.result.ResultDispatcher;

import java.util.ArrayList;

final class QueryPurchasedTask extends AsyncTask
{
	private IapServiceManager manager                = null;
	private Activity mActivity                       = null;
	private ResultDispatcher listener                = null;
	
	private String itemGroupId                       = ""; 
	private int startIndex                           = 0;
	private int count                                = 15;
	
	/**
	 * These eight-digit date strings are passed to the manager as they are, and the only
	 * constructor always replaces them.
	 */
	private String startDate                         = "20130101";
	private String endDate                           = "20500101";
	
	private ResponseStatus status                    = new ResponseStatus();
	private ArrayList purchasedList                  = null;
	
	public QueryPurchasedTask(IapServiceManager manager, Activity activity, ResultDispatcher l, String itemGroupId, int startIndex, int count, String startDate, String endDate)
	{
		this.manager = manager;
		mActivity = activity;

		this.itemGroupId = itemGroupId;
		this.startIndex = startIndex;
		// Unlike QueryAvailableTask, count is forwarded unchanged.
		this.count = count;
		this.startDate = startDate;
		this.endDate = endDate;
		
		listener = l;
	}
	
	private Boolean queryPurchases()
	{
		try
		{
			Bundle serviceResponse = manager.requestBundleWithGroup(itemGroupId, startIndex, count, startDate, endDate);
			status.setErrorCode(serviceResponse.getInt("STATUS_CODE"));
		    status.setErrorString(serviceResponse.getString("ERROR_STRING"));
		    
			// Only status 0 parses RESULT_LIST; a null list still counts as success with no items.
			if (status.getErrorCode() == 0) {
	            ArrayList<String> responseList = serviceResponse.getStringArrayList("RESULT_LIST");
	            if (responseList != null) {
	                for (String thisResponse : responseList)
	                {
	                	PurchaseItem item = new PurchaseItem(thisResponse);
	                	purchasedList.add(item);
	                }
	            }
		    }
			else {
				status.logError();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// An exception, including one thrown while building a PurchaseItem, drops the partial
			// list and leads to GET_PURCHASED_FAIL.
			return false;
		}
		return true;
	}

	@Override
	protected final Object doInBackground(Object[] arg0)
	{
		return Boolean.valueOf(queryPurchases());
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
        		listener.notifyList(new ListResult(null, purchasedList));
        	} else {
        		switch(status.getErrorCode())
        		{
        		// Only -1005 has its own mapping here; -1001 falls into the default
        		// GET_PURCHASED_FAIL.
        		case -1005:
        			listener.fail(BillingError.PRODUCT_DOES_NOT_EXIST);
        			break;
        		default:
        			listener.fail(BillingError.GET_PURCHASED_FAIL);
        		}
        	}
        }
        else
        {
            listener.fail(BillingError.GET_PURCHASED_FAIL);
        }
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		
		if (listener == null || mActivity == null) {
			cancel(true);
		}
		
		// Created on the UI thread so each execution starts from an empty list before the worker
		// appends to it.
		purchasedList = new ArrayList();
	}
}
