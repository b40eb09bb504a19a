// Stands in for the Play expansion-file downloader library's client marshaller (the app's fork of the
// library, which no registry serves): it starts the download service and connects a client to it.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

public class DownloaderClientMarshaller {
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * Connects the client to the service: onServiceConnected gets the service's messenger, and the
	 * state messages the service sends to getMessenger() become onDownloadStateChanged calls.
	 */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override public void handleMessage(Message msg) {
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
				}
			});

			private final ServiceConnection connection = new ServiceConnection() {
				@Override public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				@Override public void onServiceDisconnected(ComponentName name) {
				}
			};

			private boolean bound;

			@Override public Messenger getMessenger() {
				return messenger;
			}

			@Override public void connect(Context c) {
				bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			@Override public void disconnect(Context c) {
				if (bound)
					c.unbindService(connection);
				bound = false;
			}
		};
	}

	/**
	 * The list of files to download comes only with a licence answer (see DownloaderService), and no
	 * download is ever recorded without one, so the service is always started to ask for it.
	 * notificationClient (the screen to reopen, as a PendingIntent or an Intent) is not used: the
	 * stand-in service shows no notification.
	 */
	public static int startDownloadServiceIfRequired(Context context, Parcelable notificationClient, Class<?> serviceClass)
			throws NameNotFoundException {
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}
}
