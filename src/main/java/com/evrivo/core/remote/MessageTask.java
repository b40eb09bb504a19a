/*
 * Wraps one Message so it can be posted to a Handler queue; when run, it hands that message to
 * RequestHandler.dispatch on the thread of the queue it was posted to.
 */
package com.evrivo.core.remote;

import android.os.Message;

/**
 * An auxiliary runnable task for posting to the message queue
 * */
final class MessageTask implements Runnable {

	private Message message;
	private RequestHandler handler;
	
	MessageTask(RequestHandler handler, Message message)
	{
		this.handler = handler;
		this.message = message;
	}

	@Override
	public final void run()
	{
		this.handler.dispatch(this.message);
	}
}
