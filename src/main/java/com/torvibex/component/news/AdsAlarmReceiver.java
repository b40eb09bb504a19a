/*
 * Handles the alarm by setting a fresh provider on AdsManager and calling scheduleCheck. Both use
 * the application context, so nothing keeps the receiver's short-lived context.
 */
package com.torvibex.component.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrivo.oald.news.NewsConfigProvider;

/**
 * Runs the daily news and banner check when the alarm set by the previous check goes off. The
 * process may be new, so the provider is set again, as at start.
 */
public final class AdsAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {
		AdsManager.getInstance( context.getApplicationContext() )
				.setRemoteProvider( new NewsConfigProvider( context.getApplicationContext() ) )
				.scheduleCheck();
	}
}
