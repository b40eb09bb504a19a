/*
 * Keeps news in a private SQLite table and in a list held in memory. Each method opens the
 * database, which creates the table if it is absent, and closes it before returning. Only reload
 * fills the list, and the constructor runs it. storeNews and markRead change the table but not the
 * list, so getNews and getUnreadCount show old data until reload runs again.
 */
package com.torvibex.component.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrivo.device.DeviceIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored news: the articles fetched by the news check, each in the configured locale, with its
 * read flag (database NEWS_DB), and the time of the last check that brought news.
 */
public final class NewsPrefs {

	private final Context context;

	/**
	 * Snapshot from the last reload; writes do not update it.
	 */
	private List news;

	public NewsPrefs( Context context ) {
		this.context = context;
		reload();
	}

	private SQLiteDatabase openDb() {
		final SQLiteDatabase db = context.openOrCreateDatabase( "NEWS_DB", Context.MODE_PRIVATE, null );
		// IF NOT EXISTS lets every open run this statement; an existing table keeps its rows.
		db.execSQL( "CREATE TABLE IF NOT EXISTS news (id INTEGER PRIMARY KEY, date INTEGER, body TEXT, title TEXT, locale TEXT, is_read INTEGER)" );
		return db;
	}

	/**
	 * Reads the stored news again, newest first.
	 */
	public void reload() {
		final List entries = new ArrayList();
		final SQLiteDatabase db = openDb();
		// Entries with the same date are ordered by higher id first.
		final Cursor cursor = db.query( "news", null, null, null, null, null, "date DESC, id DESC" );
		while( cursor.moveToNext() ) {
			entries.add( NewsEntry.fromCursor( cursor ) );
		}
		cursor.close();
		db.close();
		news = entries;
	}

	/**
	 * @return the NewsEntry list read by the last reload
	 */
	public List getNews() {
		return news;
	}

	public int getUnreadCount() {
		int count = 0;
		for( final Object entry : news ) {
			if( !( (NewsEntry) entry ).isRead() ) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @return the time of the last check that brought news, in ms; 0 before the first
	 */
	public long getLastCheckTime() {
		return context.getSharedPreferences( "news_prefs", Context.MODE_PRIVATE ).getLong( "last_check_time", 0 );
	}

	/**
	 * Stores the fetched articles that are not stored yet, as unread, and records the check time.
	 *
	 * @param articles NewsArticle list from the server
	 * @return true if any of them is still unread
	 */
	public boolean storeNews( List articles ) {
		// Every article is stored in this one locale, taken from the remote client configuration.
		final String locale = DeviceIdentifier.remoteClient.describe( ConfigKey.LOCALE );
		boolean unread = false;
		final SQLiteDatabase db = openDb();
		for( final Object item : articles ) {
			final NewsArticle article = (NewsArticle) item;
			final LocalizedText text = article.getLocalized( locale );
			final ContentValues values = new ContentValues();
			values.put( "id", article.getId() );
			values.put( "date", article.getDate().getTime() );
			values.put( "body", text.getBody() );
			values.put( "title", text.getTitle() );
			values.put( "locale", text.getLocale() );
			values.put( "is_read", 0 );
			// An article already stored under its id is ignored, so its read flag survives later
			// checks.
			db.insertWithOnConflict( "news", null, values, SQLiteDatabase.CONFLICT_IGNORE );
			// Queried after the insert, so a new article and an older unread one both count; a
			// stored article already read does not.
			final Cursor cursor = db.query( "news", null, "id=? AND is_read=0", new String[] { String.valueOf( article.getId() ) }, null, null, null );
			unread |= cursor.getCount() > 0;
			cursor.close();
		}
		db.close();
		// Runs after the loop whatever articles holds. commit writes synchronously and returns
		// only when the value is saved.
		context.getSharedPreferences( "news_prefs", Context.MODE_PRIVATE ).edit().putLong( "last_check_time", System.currentTimeMillis() ).commit();
		return unread;
	}

	public void markRead( int id ) {
		final SQLiteDatabase db = openDb();
		final ContentValues values = new ContentValues();
		values.put( "is_read", 1 );
		// An unknown id updates no row and raises no error.
		db.update( "news", values, "id=?", new String[] { String.valueOf( id ) } );
		db.close();
	}
}
