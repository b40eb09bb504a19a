/*
 * Confirms a purchase by sending an HTTP GET to the request's verify URL with the purchase ID
 * appended, then parsing the body into a PurchaseVerifyResponse. onPreExecute cancels when any
 * required field is empty. verifyPurchase retries empty downloads and checks the parsed result and
 * SKU. onPostExecute then reports either a VerifyResult or PAYMENT_VERIFY_FAILED, so the
 * dispatcher must hold a VerifyListener for the success path.
 */
package com.torvibex.vending.billing;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.torvibex.vending.res.model.PurchaseRequest;
import com.torvibex.vending.res.model.PurchaseVerifyResponse;
import com.torvibex.vending.result.ResultDispatcher;
import com.torvibex.vending.result.VerifyResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class VerifyPurchaseTask extends AsyncTask
{
	private PurchaseRequest purchaseRequest            = null; 
	private PurchaseVerifyResponse verifiedPurchase    = null;
	private ResultDispatcher listener                  = null;
	
	public VerifyPurchaseTask(PurchaseRequest request, ResultDispatcher l)
	{
		purchaseRequest = request;
		listener = l;
	}
	
	private Boolean verifyPurchase()
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			
			buffer.append(purchaseRequest.getVerifyUrl());
			// The ID is added after an ampersand with no separator check, so the verify URL must
			// already carry a query part for the combined URL to form a valid query.
			buffer.append("&purchaseID=" + purchaseRequest.getPurchaseId());
			
			String download = null;
			
			// Up to three attempts while the response stays empty.
			int count = 0;
			do 
			{
				download = VerifyPurchaseTask.download(buffer.toString());
			}
			while((++count < 3) && true == TextUtils.isEmpty(download));
			
			if (download != null && !TextUtils.isEmpty(download))
			{
				this.verifiedPurchase = new PurchaseVerifyResponse(download);
				// Success needs the literal string "true" as the result and an exact,
				// case-sensitive match between the requested and returned SKU.
				return this.verifiedPurchase != null && true == "true".equals(this.verifiedPurchase.getResult()) 
			    		                         && true == purchaseRequest.getSku().equals(this.verifiedPurchase.getSku())
			    		                         ? Boolean.valueOf(true) : Boolean.valueOf(false);
			} else {
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns the body as a string only for HTTP 200; any other status or any exception yields
	 * null, which the caller treats like an empty response.
	 */
	private static String download(String url)
	{
		final int bufferSize = 4096;
		
		ByteArrayOutputStream sout = null;
		BufferedInputStream sin = null;
		
		try
		{
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			
			// Connect and read each wait up to 10000 ms, so three failed attempts can take close
			// to a minute in the worst case.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				sin = new BufferedInputStream(httpConn.getInputStream(), bufferSize);
				sout = new ByteArrayOutputStream(bufferSize);
				
				byte[] buf = new byte[bufferSize];
				while (true)
				{
				    int size = sin.read(buf, 0, buf.length);
				    if (size == -1)
				    	break;
				    sout.write(buf, 0, size);
				}
				sout.flush();
				
				// The bytes are decoded with the platform default charset.
				return sout.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed on every path, and close failures are ignored so they cannot
			// replace the return value.
			if (sin != null) {
				try {
					sin.close();
				} catch (Exception e) {
				}
			}
			if (sout != null) {
				try {
					sout.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
	
	@Override
	protected final Object doInBackground(Object[] arg0)
	{
		return Boolean.valueOf(verifyPurchase());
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
        	listener.notifyVerify(new VerifyResult(null, verifiedPurchase, purchaseRequest));
        }
        else
        {
            listener.fail(BillingError.PAYMENT_VERIFY_FAILED);
        }
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		
		// The URL, purchase ID and SKU must all be non-empty; otherwise the task is cancelled, and
		// its onCancelled notifies no listener.
		if (purchaseRequest == null ||
		    true == TextUtils.isEmpty(purchaseRequest.getVerifyUrl()) || 
			true == TextUtils.isEmpty(purchaseRequest.getPurchaseId()) ||
			true == TextUtils.isEmpty(purchaseRequest.getSku())) {
			cancel(true);
		}
	}
}
