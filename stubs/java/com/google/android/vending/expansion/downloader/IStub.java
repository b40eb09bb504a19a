// Stands in for the Play expansion-file downloader library's client stub (the app's fork of the
// library, which no registry serves): it connects a download screen to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	/**
	 * The messenger that hands the service's messages to the client.
	 */
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
