/*
 * Receives client Messages for the service and turns each into a reply. handleMessage copies an
 * incoming message and reposts it through a MessageTask, which calls dispatch. dispatch checks the
 * bundle, the client version and the query, then runs a morphology or translate request that ends
 * in one of the service's send methods. A lock flag and a pending list let processNext, run after
 * each reply, hold back or release queued messages one at a time.
 */
package com.evrivo.core.remote;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * The request dispatcher, which extracts requests one by one from the queue
 * */
final class RequestHandler extends Handler {

	// A locked handler does not take pending messages until it is unlocked
	private boolean locked = false;
	
	private OpenDictionaryAPIService service;
	/**
	 * Messages waiting for dispatch, oldest first; processNext takes index 0.
	 */
	private ArrayList pending;
	
	RequestHandler(OpenDictionaryAPIService service)
	{
		this.pending = new ArrayList();
		
		this.service = service;
	}
	
	final void dispatch(Message message)
	{
	    if(message.getData() != null && message.getData().containsKey("query") && message.getData().containsKey("client") && message.getData().containsKey("value"))
	    {
	        Uri queryUri = null;
	        try {
	            queryUri = Uri.parse(message.getData().getString("query"));
	         } catch(Exception e) {
	             this.service.sendBadParameter(message, "\"query\" param is illegal", e);
	             return;
	         }
	        
	        try {
	            Uri clientUri = Uri.parse(message.getData().getString("client"));
	            // A missing or non-numeric version parameter throws inside this try and is
	            // reported as an illegal "client" param.
	            int clientVersion = Integer.parseInt(clientUri.getQueryParameter("open_dictionary_api_version_code"));
	            // The minimum comes from the service's own manifest meta-data; any exception from
	            // this lookup also ends in the "client" error.
	            int minVersion = this.service.context.getPackageManager().getApplicationInfo
                        (service.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt ("open.dictionary.api.minVersionCode");
	            
	        	// Client version 3 against minimum 5 is rejected; equal versions pass.
	        	if (clientVersion < minVersion) {
	        		this.service.sendVersionError(message, clientVersion, minVersion);
	        		return;
	        	}
	        } catch(Exception e) {
	             this.service.sendBadParameter(message, "\"client\" param is illegal", e);
	             return;
	         }
	        
	        String word = null;
	        try {
	            word = message.getData().getString("value");
	        } catch(Exception e) {
	             this.service.sendBadParameter(message, "\"value\" param is illegal", e);
	             return;
	         }
	        
			String action = queryUri.getHost();
	        String queryId = queryUri.getQueryParameter("queryId");
			
	        if ("morphology".equals(action)) {
	        	if (!this.service.ensureDictionaryOpen(false)) {
	        		this.service.sendUnavailable(message, "Can't open database");
	        		return;
	        	}
	        	
	        	// lookup is replaced on each request, so TranslateRequest and the calls below use
	        	// the word list opened here.
	        	this.service.lookup = OpenDictionaryAPIService.dictionary.openFirstDictionary();
	        	
		    	int dictId;
		    	try {
		    	    // A missing dictId hands parseInt a null, which also ends here as an illegal
		    	    // param.
		    	    dictId = Integer.parseInt(queryUri.getQueryParameter("dictId"));
		    	} catch(NumberFormatException e) {
		    	    this.service.sendBadParameter(message, "\"dictId\" param is illegal", e);
		    	    return;
		    	}
	            // An unknown dictId falls back to dictionary 0 instead of failing; for example,
	            // dictId 7 when only 0 and 1 exist selects 0.
	            dictId = OpenDictionaryAPIService.dictionary.containsDictionary(dictId) ? dictId : 0;
				
	            this.service.lookup.selectDictionary(dictId);
	       
				try {
				    if("morpho_base_forms".equals(queryId)) {
                        this.service.sendMorphology(message, this.service.lookup.analyzeMorphology(word));
				    } else {
					     this.service.sendBadParameter(message, "Query id \"" + queryId + "\" is unsupported", null);
					 }
				} catch(Throwable error) {
				    // IllegalArgumentException is reported as bad client input; anything else
				    // becomes an internal error whose text names the word, the exception class and
				    // its message if present.
				    if (error instanceof IllegalArgumentException)
                        this.service.sendBadParameter(message, error.getMessage(), error);
                    else 
                        this.service.sendInternalError(message, "Morphology \"" + word + "\" error (" + error.getClass().getSimpleName() + (error.getMessage() == null ? "" : ": " + error.getMessage()) + ")", error);
				}
	        } else if ("translate".equals(action)) {
				if (!this.service.ensureDictionaryOpen(false)) {
					this.service.sendUnavailable(message, "Can't open database");
				    return;
				}

			    this.service.lookup = OpenDictionaryAPIService.dictionary.openFirstDictionary();
			       
			    int dictId;
			    try {
			        dictId = Integer.parseInt(queryUri.getQueryParameter("dictId"));
			    } catch(NumberFormatException e) {
			        this.service.sendBadParameter(message, "\"dictId\" param is illegal", e);
			        return;
			    }
	            dictId = OpenDictionaryAPIService.dictionary.containsDictionary(dictId) ? dictId : 0;
			    
		    	this.service.lookup.selectDictionary(dictId);
		    	
			    // The request keeps the original message, so its replies go to that client's
			    // replyTo.
			    TranslateRequest request = new TranslateRequest(this.service, message);
			    
			    try {
			        if("translate_as_text".equals(queryId)) {
			        	request.translateAsText(word, "full");     
			        } else if ("translate_as_image".equals(queryId)) {
			        	// A missing width or height makes Integer.valueOf throw
			        	// NumberFormatException, a subclass of IllegalArgumentException, so it is
			        	// reported below as a bad parameter; non-positive values are rejected in
			        	// translateAsImage.
			        	request.translateAsImage(word, "full", Integer.valueOf(queryUri.getQueryParameter("width")), Integer.valueOf(queryUri.getQueryParameter("height")));
                    } else {
                        this.service.sendBadParameter(message, "Query id \"" + queryId + "\" is unsupported", null);
                    }
			    } catch(Throwable error) {
			        if(error instanceof IllegalArgumentException)
			            this.service.sendBadParameter(message, error.getMessage(), error); 
			        else
			            this.service.sendInternalError(message, "Translate \"" + word + "\" error (" + error.getClass().getSimpleName() + (error.getMessage() == null ? "" : ": " + error.getMessage()) + ")", error); 
			    }
			} else {
			    // Any other host, including a query URI with no host, is reported as unsupported.
			    this.service.sendBadParameter(message, "Query \"" + action + "\" is unsupported", null);
			}
	    } else {
	        String param;
	        // Names the first missing key, checked in the order query, client, value, for the
	        // error text.
	        if(message.getData() == null)
	            param = "data bundle";
	        else if(!message.getData().containsKey("query"))
	            param = "query";
	        else if(!message.getData().containsKey("client"))
	            param = "client";
	        else if(!message.getData().containsKey("value"))
	            param = "value";
	        else
	            return;
	        service.sendBadParameter(message, '"' + param + "\" param is missed", null);
	    }
	}
	
	/**
	 * Extracts and processes the next pending message.
	 * Called after a reply to the previous one has been sent.
	 * */
	final void processNext()
	{
		// Only one message is taken per call; the next is released by the following reply or by
		// unlock.
		if (!this.locked && !this.pending.isEmpty())
			this.dispatch((Message) this.pending.remove(0));	
	}
	
	@Override
	public final void handleMessage(Message message)
	{		
		super.handleMessage(message);

		// The Looper recycles the incoming Message once handleMessage returns, so a copy is kept
		// for the deferred task.
		message = Message.obtain(message);

		// Make a copy of the querying Message object and submit it to handler queue
		new Handler().post(new MessageTask(this, message));
	}
	
	/**
	 * Locks this handler. The processing does not continue.
	 * */
	final void lock()
	{
		// While the flag is true, processNext leaves pending messages in place;
		// ImageResultCallback sets it while a page renders.
		this.locked = true;
	}

	/**
	 * Unlocks this handler and continues with the pending messages.
	 * */
	final void unlock()
	{
		// Clearing the flag and calling processNext releases one waiting message, if any.
		this.locked = false;
		
		this.processNext();
	}
}
