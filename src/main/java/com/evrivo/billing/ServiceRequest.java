/*
 * Base for requests that a ResponseSender runs: the sender sets itself as responder and then calls
 * execute(), and subclasses report results through getResponder using the given context.
 */
package com.evrivo.billing;

import android.content.ContextWrapper;

/**
 * Basic service request
 * 
 */
public abstract class ServiceRequest {
    private ResponseSender responder;
    protected ContextWrapper context;

    public ServiceRequest(final ContextWrapper context) {
        this.context = context;
    }

    public final void setResponder(final ResponseSender responder) {
        this.responder = responder;
    }

    /**
     * Execute some task
     */
    public abstract void execute();

    public final ResponseSender getResponder() {
        return responder;
    }
}
