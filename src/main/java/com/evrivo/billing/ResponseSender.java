/*
 * Sends the outcome of a ServiceRequest back to a remote Messenger. start() registers this sender
 * as the request's responder and then runs the request, so the request can report through
 * respondOk, respondFailed or onError. Each report becomes one Message whose data holds a response
 * code string and a Uri built from the value. A RemoteException on send is printed and the reply
 * is dropped.
 */
package com.evrivo.billing;

import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Object that help to send data to service response consumer
 * 
 */
public final class ResponseSender {

    private Messenger replyTo;
    private ServiceRequest request;

    public ResponseSender(final Messenger replyTo, final ServiceRequest request) {
        this.replyTo = replyTo;
        this.request = request;
    }

    /**
     * Success and failure both go out with the "result_ok" code; only the boolean value tells them
     * apart.
     */
    private void replyBoolean(final boolean b) {
        sendMessage(com.android.vending.expansion.zipfile.a.b(b), "result_ok");
    }

    private void sendMessage(final Uri uri, final String responseCode) {
        final Message msg = Message.obtain();
        msg.getData().putString("extra_response_code", responseCode);
        msg.getData().putParcelable("extra_value", uri);
        try {
            replyTo.send(msg);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void respondOk() {
        replyBoolean(true);
    }

    public final void respondFailed() {
        replyBoolean(false);
    }

    /**
     * The responder must be set before execute() so that the request can reach this sender through
     * getResponder while it runs.
     */
    public final void start() {
        request.setResponder(this);
        request.execute();
    }

    public final void onError(final int errorCode) {
        sendMessage(com.android.vending.expansion.zipfile.a.b(errorCode), "result_error");
    }

}
