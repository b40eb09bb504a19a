/*
 * Process-wide entry point for the news and ads feature: callers get the singleton, set the remote
 * provider and optional news callback, then call scheduleCheck or handleIntent. Both submit tasks
 * to one single-thread executor, so checks and push handling run one at a time in submission
 * order. The tasks read context, handler and newsCallback from this instance and call back into
 * sendRegistration and showNotification.
 */
package com.torvibex.component.news;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.remote.ApiStatus;
import com.evrivo.device.DeviceIdentifier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdsManager {

	/**
	 * Created lazily without locking, so concurrent first calls could each create an instance.
	 */
	private static AdsManager instance;

	Context context;

	/**
	 * new Handler() binds to the looper of the thread that creates the first instance, which is
	 * where the news callback is posted.
	 */
	Handler handler = new Handler();

	Runnable newsCallback;

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, well within int range, so the int multiplication does not
	 * overflow before widening.
	 */
	static final long MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24;

	private AdsManager() {
	}

	/**
	 * Both ticker and body text are rendered as HTML. The id selects the slot, 1 for banners and 2
	 * for news, so a new notification with the same id replaces the previous one.
	 */
	void showNotification( int id, String tickerText, String text, String contentTitle, Bundle noticeExtra ) {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder( context )
				.setSmallIcon( R.drawable.icon )
				.setWhen( System.currentTimeMillis() )
				.setTicker( tickerText )
				.setContentText( Html.fromHtml( text ) )
				.setContentTitle( contentTitle );
		builder.setStyle( new NotificationCompat.BigTextStyle( builder )
				.bigText( Html.fromHtml( text ) ) );

		final Intent intent = new Intent( context.getPackageName() + ".NEWS" );
		if( noticeExtra != null ) {
			intent.putExtras( noticeExtra );
		}
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so the latest
		// notification's extras, such as news_id, overwrite those of an earlier one.
		final PendingIntent pendIntent = PendingIntent.getActivity( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		builder.setContentIntent( pendIntent );

		final Notification notice = builder.build();
		// Assigning the flags replaces any set by the builder, leaving only auto-cancel.
		notice.flags = Notification.FLAG_AUTO_CANCEL;
		notice.icon = R.drawable.icon;

		final NotificationManager nm = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		nm.notify( id, notice );
	}

	public static AdsManager getInstance( Context context ) {
		if( instance == null ) {
			instance = new AdsManager();
		}
		// Each call replaces the stored context, so queued tasks use the context of the most
		// recent caller.
		instance.context = context;

		return instance;
	}

	/**
	 * Starts push registration or unregistration; the result arrives later as a registration
	 * intent, which handleIntent passes to AdsIntentTask.
	 */
	final void sendRegistration( final boolean shouldRegister ) {
		if( shouldRegister ) {
			final Intent registrationIntent = new Intent( "com.google.android.c2dm.intent.REGISTER" );
			// The empty broadcast pending intent only identifies this app to the push service.
			registrationIntent.putExtra( "app", PendingIntent.getBroadcast( context, 0, new Intent(), 0 ) );
			registrationIntent.putExtra( "sender", "push-sender@mail.example" );
			// service intents must name the push service's package (an implicit one throws on newer systems)
			registrationIntent.setPackage( "com.google.android.gsf" );
			context.startService( registrationIntent );
		} else {
			final Intent unregIntent = new Intent( "com.google.android.c2dm.intent.UNREGISTER" );
			unregIntent.putExtra( "app", PendingIntent.getBroadcast( context, 0, new Intent(), 0 ) );
			unregIntent.setPackage( "com.google.android.gsf" );
			context.startService( unregIntent );
		}
	}

	public void scheduleCheck() {
		executor.submit( new AdsCheckTask( this ) );
	}

	/**
	 * Replaces the static provider that every config lookup, enable check and device id in this
	 * package reads, so it affects tasks already queued as well.
	 */
	public AdsManager setRemoteProvider( ApiStatus provider ) {
		DeviceIdentifier.remoteClient = provider;
		return this;
	}

	/**
	 * Handles a C2DM registration or message intent on the background executor.
	 *
	 * @param event intent received from C2DM
	 */
	public void handleIntent( Intent event ) {
		executor.submit( new AdsIntentTask( this, event ) );
	}

	public void setNewsCallback( Runnable callback ) {
		this.newsCallback = callback;
	}

}
