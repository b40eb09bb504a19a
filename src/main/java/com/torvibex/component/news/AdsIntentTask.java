/*
 * Handles push service intents on AdsManager's background executor. Registration results sign the
 * device out of or into the news server through AdsApiClient and keep the accepted id in the
 * ads_prefs preferences. Push messages repeat AdsCheckTask's registration sync and refresh, but
 * without the one-day wait, and the message's type extra chooses whether ads, news or both are
 * fetched. Like AdsCheckTask it stamps last_check_date after a push refresh and always re-arms or
 * cancels the daily alarm, sharing that preference and the register_id key with it.
 */
package com.torvibex.component.news;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evrivo.device.DeviceIdentifier;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class AdsIntentTask implements Runnable {

	private AdsManager adsManager;
	
	private final Intent intent;

	AdsIntentTask( AdsManager adsManager, Intent intent ) {
		this.adsManager = adsManager;
		this.intent = intent;
	}

	@Override
	public void run() {
		if( "com.google.android.c2dm.intent.REGISTRATION".equals( intent.getAction() ) ) {
			final Bundle extras = intent.getExtras();
			// The extras are checked in this order, so an intent carrying an error is ignored even
			// if it also carries an id.
			if( extras.containsKey( "error" ) ) {
				// registration error: nothing to update
			} else if( extras.containsKey( "unregistered" ) ) {
				try {
					// The stored id is cleared only when the server accepted the sign-out;
					// otherwise it stays for a later attempt.
					if( AdsApiClient.create().signOut( new URI( AdsApiClient.getServerUrl() ), adsManager.context.getSharedPreferences( "ads_prefs", Context.MODE_PRIVATE ).getString( "register_id", "" ) ) ) {
						adsManager.context.getSharedPreferences( "ads_prefs", Context.MODE_PRIVATE ).edit().putString( "register_id", "" ).commit();
					}
				} catch( final URISyntaxException e ) {
				}
			} else if(extras.containsKey("registration_id")) {
				final String registrationId = extras.getString( "registration_id" );
				// Stays true when there is no old id to sign out.
				boolean unregistered = true;
				try {
					final String oldRegistrationId = adsManager.context.getSharedPreferences( "ads_prefs", Context.MODE_PRIVATE ).getString( "register_id", "" );
					if( !TextUtils.isEmpty( oldRegistrationId ) ) {
						unregistered &= AdsApiClient.create().signOut( new URI( AdsApiClient.getServerUrl() ), oldRegistrationId );
					}
					// The non-short-circuit & always calls signIn, even after a failed sign-out,
					// but the new id is stored only when both requests returned 200.
					if( unregistered & AdsApiClient.create().signIn( new URI( AdsApiClient.getServerUrl() ), registrationId, adsManager.context ) ) {
						adsManager.context.getSharedPreferences( "ads_prefs", Context.MODE_PRIVATE ).edit().putString( "register_id", registrationId ).commit();
					}
				} catch( final URISyntaxException e ) {
				}
			}
		} else if( "com.google.android.c2dm.intent.RECEIVE".equals( intent.getAction() ) ) {
			// Same registration sync as the daily check, run on every push message.
			String registerId = adsManager.context.getSharedPreferences( "ads_prefs", Context.MODE_PRIVATE ).getString( "register_id", "" );
	
			if( DeviceIdentifier.remoteClient.isEnabled( adsManager.context ) ) {
				if( TextUtils.isEmpty( registerId ) ) {
					adsManager.sendRegistration( true );
				}
			} else {
					if( !TextUtils.isEmpty( registerId ) ) {
						adsManager.sendRegistration( false );
					}
			}
	
			if( DeviceIdentifier.remoteClient.isEnabled( adsManager.context ) ) {
				// Marks the intent itself as a push, so isPush below is always true; type comes
				// from the message payload, and a missing type fetches both ads and news.
				final Bundle noticeExtra = intent.putExtra( "is_push", true ).getExtras();
				try {
					final String contentType = noticeExtra.getString( "type" );
					final boolean isPush = noticeExtra.getBoolean( "is_push", false );
					if( contentType == null || "Ad".equals( contentType ) ) {
						boolean hasNewAds = false;
						final BannerStorage bannerStorage = new BannerStorage( adsManager.context );
						final DisplayMetrics dm = adsManager.context.getResources().getDisplayMetrics();
						bannerStorage.setSize( dm.widthPixels, (int) (dm.widthPixels / 3.0f) );
						final AdRequestParams params = AdsApiClient.buildRequestParams( adsManager.context );
						params.setPush( isPush );
						bannerStorage.setRequestParams( params );
						hasNewAds = bannerStorage.refreshAds();
						if( hasNewAds ) {
							final String tickerText = DeviceIdentifier.remoteClient.describe( ConfigKey.ADS_NOTIFICATION_BANNER_TITLE );
							final String contentTitle = DeviceIdentifier.remoteClient.describe( ConfigKey.ADS_NOTIFICATION_BANNER_TITLE );
							final String text = "";
							adsManager.showNotification( 1, tickerText, text, contentTitle, null );
						}
					}
					if( contentType == null || "News".equals( contentType ) ) {

						final AdsApiClient client = AdsApiClient.create();
						final AdRequestParams params = AdsApiClient.buildRequestParams( adsManager.context );
						final NewsPrefs prefs = new NewsPrefs( adsManager.context );
						params.setFrom( new Date( prefs.getLastCheckTime() ) );
						params.setPush( isPush );

						client.fetchAds( new URI( AdsApiClient.getServerUrl() ), params );

						final List news = client.getNews();
						// An empty news list throws here and the catch below swallows it, skipping
						// the notification.
						final NewsArticle newsArticle = (NewsArticle) Collections.max( news, new NewsDateComparator() );
						final boolean hasNewNews = new NewsPrefs( adsManager.context ).storeNews( news );
						if( hasNewNews ) {
							if( adsManager.newsCallback != null ) {
								adsManager.handler.post( adsManager.newsCallback );
							} else {
								final Calendar lifetimeTime = Calendar.getInstance();
								lifetimeTime.setTime( newsArticle.getDate() );
								lifetimeTime.add( Calendar.DAY_OF_MONTH, 3 );
								if( lifetimeTime.getTimeInMillis() >= System.currentTimeMillis() ) {
									final Bundle intentExtra = new Bundle();
									intentExtra.putInt( "news_id", newsArticle.getId() );
									final String locale = DeviceIdentifier.remoteClient.describe( ConfigKey.LOCALE );
									final String newTitle = newsArticle.getLocalized( locale ).getTitle();
									final String text = newsArticle.getLocalized( locale ).getBody();
									final String contentTitle = newsArticle.getLocalized( locale ).getTitle();
									adsManager.showNotification( 2, newTitle, text, contentTitle, intentExtra );
								}
							}
						}
					}
				} catch( final Exception e ) {
				} finally {
					// A push refresh counts as the daily check, so the next scheduled check moves
					// a full day past this message.
					adsManager.context.getSharedPreferences( "ads_prefs", Context.MODE_PRIVATE ).edit().putLong( "last_check_date", System.currentTimeMillis() ).commit();
				}
			}
		}

		// Reached for registration intents too, so each of them also re-arms the alarm from the
		// stored check time.
		final AlarmManager am = (AlarmManager) adsManager.context.getSystemService( Context.ALARM_SERVICE );
		final PendingIntent pi = PendingIntent.getBroadcast( adsManager.context, 0, new Intent( adsManager.context, AdsAlarmReceiver.class ), PendingIntent.FLAG_UPDATE_CURRENT );
		if( DeviceIdentifier.remoteClient.isEnabled( adsManager.context ) ) {
			am.set( AlarmManager.RTC_WAKEUP, adsManager.context.getSharedPreferences( "ads_prefs", Context.MODE_PRIVATE ).getLong( "last_check_date", 0 ) + AdsManager.MILLISECONDS_IN_DAY, pi );
		} else {
			am.cancel( pi );
		}
	}

}
