/*
 * Answers incoming License Service messages by reading the Uri stored under "extra_value". When
 * its authority is "drminfo", a ResponseSender is started with a PurchaseRestorer and the sender's
 * replyTo Messenger, so the restore result goes back to that caller. Any other authority, or any
 * thrown exception, produces an error reply on the same Messenger, with the ServiceError chosen by
 * the exception type.
 */
package com.evrivo.migration.standalone;

import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evrivo.billing.ResponseSender;
import com.evrivo.migration.ServiceError;

/**
 * This class implements License Service protocol by handling messaged
 * according to this protocol
 */
public final class LicenseMessageHandler extends Handler {

	private ContextWrapper context;

	public LicenseMessageHandler(ContextWrapper ctx) {
		this.context = ctx;
	}

	/**
	 * Builds a reply whose "extra_response_code" is "result_error" and whose "extra_value"
	 * parcelable comes from the error's numeric code. A RemoteException from a client that has
	 * gone away is swallowed so the handler keeps running.
	 */
	private static void sendErrorReply(ServiceError error, Messenger replyMessenger) {
		Message message = Message.obtain();
		message.getData().putString("extra_response_code", "result_error");
		message.getData().putParcelable("extra_value",
				com.android.vending.expansion.zipfile.a
						.b(error.errorCode));
		try {
			replyMessenger.send(message);
		} catch (RemoteException ex) {
			// nothing to do here
		}
	}

	public final void handleMessage(Message message) {
		try {
			final Uri data = message.getData().getParcelable("extra_value");
			// A message without "extra_value" leaves data null, so this line throws
			// NullPointerException, which is answered as INVALID_RESPONSE_FORMAT.
			final String dataType = data.getAuthority();

			final PurchaseRestorer purchaseRestorer = new PurchaseRestorer(context);
			if (dataType.equals("drminfo")) {
				final ResponseSender responseSender = new ResponseSender(message.replyTo, purchaseRestorer);
				responseSender.start();
			} else {
				sendErrorReply(ServiceError.INVALID_RESPONSE_FORMAT, message.replyTo);
			}
		} catch (IllegalStateException e) {
			sendErrorReply(ServiceError.STANDALONE_NOT_SUPPORTED_LIC_SERVICE, message.replyTo);
		} catch (NullPointerException e) {
			sendErrorReply(ServiceError.INVALID_RESPONSE_FORMAT, message.replyTo);
		} catch (Exception e) {
			sendErrorReply(ServiceError.UNDEFINED_ERROR, message.replyTo);
		}
	}
}
