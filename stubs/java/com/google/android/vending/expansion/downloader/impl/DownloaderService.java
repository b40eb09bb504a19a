// Stands in for the Play expansion-file downloader library's download service (the app's fork of the
// library, which no registry serves). In the library the service first asks the Play licence server,
// with getPublicKey() and getSALT(), for the expansion files' names, sizes and URLs, and downloads only
// what a licensed answer lists. That server can't be had here, and a licence-server stand-in always
// refuses, so this service ends every request as STATE_FAILED_UNLICENSED and downloads nothing.
// Clients talk to it through DownloaderServiceMarshaller's messages.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
	private Messenger mClient;
	// 0 until the licence has been asked
	private int mState;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				// A client bound before any start (files present, being checked) gets no state.
				if (mState != 0)
					setState(mState);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicense();
				break;
			default:
				// MSG_SET_DOWNLOAD_FLAGS: the flags only steer a running download, and none runs.
				break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	/**
	 * The receiver the library's retry alarm goes to. The stand-in sets no alarm: a refused licence
	 * is final.
	 */
	public abstract String getAlarmReceiverClassName();

	@Override public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override public boolean onUnbind(Intent intent) {
		mClient = null;
		return false;
	}

	/**
	 * The library's service hands each start to a worker thread; here the answer is sent at once
	 * on the main thread.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicense();
		// A bound client keeps the service until it disconnects.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void checkLicense() {
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int state) {
		mState = state;
		if (mClient == null)
			return;
		try {
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			mClient = null;
		}
	}
}
