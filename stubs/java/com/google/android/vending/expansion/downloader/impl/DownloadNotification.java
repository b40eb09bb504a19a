// Stands in for the Play expansion-file downloader library's download notification (the app's fork of
// the library, which no registry serves): only the id of the notification. The stand-in service
// posts none.
package com.google.android.vending.expansion.downloader.impl;

public class DownloadNotification {
	public static final int NOTIFICATION_ID = DownloadNotification.class.getName().hashCode();
}
