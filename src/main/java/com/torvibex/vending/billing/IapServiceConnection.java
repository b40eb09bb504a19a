/*
 * Receives the IAP binding for IapServiceManager: on connect it stores the result of
 * com.b.a.a.b.b, then sets mState to 1 and reports code 0 when both that result and the handler
 * are present, otherwise sets mState to 0 and reports code 2. On disconnect it clears the
 * manager's state, interface and connection.
 */
package com.torvibex.vending.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class IapServiceConnection implements ServiceConnection {
	private IapServiceManager manager;
	private BindResultHandler step;

	IapServiceConnection(IapServiceManager manager, BindResultHandler step) {
		this.manager = manager;
		this.step = step;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.manager.iapService = com.b.a.a.b.b(service);
		if ((this.manager.iapService == null) || (this.step == null)) {
			this.manager.mState = 0;
			this.step.onBindComplete(2);
		} else {
			this.manager.mState = 1;
			this.step.onBindComplete(0);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.i("shdd", "IAP Service Disconnected...");
		this.manager.mState = 0;
		this.manager.iapService = null;
		this.manager.serviceConnection = null;
	}
}
