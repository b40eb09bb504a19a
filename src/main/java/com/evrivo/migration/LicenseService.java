/*
 * Bound service whose binder is a Messenger over LicenseMessageHandler.
 */
package com.evrivo.migration;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.evrivo.migration.standalone.LicenseMessageHandler;

/**
 * Bound service through which other apps ask for the licence state, by the protocol that
 * LicenseMessageHandler serves.
 */
public final class LicenseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind makes a new handler and Messenger, both tied to this service as the Context.
		return new Messenger(new LicenseMessageHandler(this)).getBinder();
	}
}
