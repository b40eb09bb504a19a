/*
 * Exposes the favorites folders, favorite items and word history held in FavoritesDatabase as a
 * ContentProvider. A static UriMatcher maps paths to codes 1 to 8, and query, insert, update and
 * delete each switch on that code to pick a table, a projection map or a row filter. Writes notify
 * the request Uri, and query cursors watch it, so observers refresh after changes.
 */
package com.evrivo.oald;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.evrivo.core.favorites.FavoritesDatabase;

import java.util.HashMap;
import java.util.Map;

public class DataProvider extends ContentProvider
{
	/**
	 * Codes: 1 folder, 2 folder/#, 3 item, 4 item/#, 5 raw, 6 history, 7 history/#, 8 history/raw.
	 * An unmatched path gives NO_MATCH (-1), which hits no case in any switch.
	 */
	private static final UriMatcher uriMatcher;
	private static Map folderProjectionMap;
	private static Map favoritesProjectionMap;
	private static Map historyProjectionMap;
	private FavoritesDatabase databaseHelper;
	static
	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.oxford.oald.common.gp", "folder", 1);
		uriMatcher.addURI("com.oxford.oald.common.gp", "folder/#", 2);
		uriMatcher.addURI("com.oxford.oald.common.gp", "item", 3);
		uriMatcher.addURI("com.oxford.oald.common.gp", "item/#", 4);
		uriMatcher.addURI("com.oxford.oald.common.gp", "raw", 5);
		uriMatcher.addURI("com.oxford.oald.common.gp", "history", 6);
		uriMatcher.addURI("com.oxford.oald.common.gp", "history/#", 7);
		uriMatcher.addURI("com.oxford.oald.common.gp", "history/raw", 8);

		// Each _id is written as table._id with an alias, so the cursor still exposes a column
		// named _id. A requested column missing from the map makes SQLiteQueryBuilder throw
		// IllegalArgumentException.
		folderProjectionMap = new HashMap();
		folderProjectionMap.put("_id", "FolderItem._id as _id");
		folderProjectionMap.put("partSpeech", "partSpeech");
		folderProjectionMap.put("name", "name");
		folderProjectionMap.put("has_child", "has_child");

		favoritesProjectionMap = new HashMap();
		favoritesProjectionMap.put("_id", "FavoritesItem._id as _id");
		favoritesProjectionMap.put("word", "word");
		favoritesProjectionMap.put("partSpeech", "partSpeech");
		favoritesProjectionMap.put("language", "language");
		favoritesProjectionMap.put("folder_id", "folder_id");

		historyProjectionMap = new HashMap();
		historyProjectionMap.put("_id", "history_items._id as _id");
		historyProjectionMap.put("word", "word");
		historyProjectionMap.put("part", "part");
		historyProjectionMap.put("language", "language");
		historyProjectionMap.put("time", "time");
	}

	public int delete(Uri uri, String where, String[] whereArgs)
	{
	    SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
	    int affectedRowsCount = 0;
		switch (uriMatcher.match(uri))
		{
			case 1: //folder
				affectedRowsCount += db.delete("FolderItem", where, whereArgs);
				// After folders are deleted by the caller's filter, favorites whose folder_id
				// matches no remaining FolderItem row are removed too, and both counts are summed.
				affectedRowsCount += db.delete("FavoritesItem", "folder_id NOT IN (SELECT _id FROM FolderItem)", null);
				break;
			case 3: //folder_item
				break;
			case 2: //folder/id
	    	    // The second path segment is the id: folder/12 deletes FolderItem 12 and the
	    	    // favorites with folder_id 12. Only the folder count is returned.
	    	    String id = uri.getPathSegments().get(1);
	    	    affectedRowsCount = db.delete("FolderItem", "_id=" + id, whereArgs);
	    	    db.delete("FavoritesItem", "folder_id=" + id, whereArgs);
	    	    break;
			case 4: //folder_item/id
				id = uri.getPathSegments().get(1);
				affectedRowsCount = db.delete("FavoritesItem", "_id=" + id, whereArgs);
				break;
			case 8: //raw
				// The history/raw path runs the where argument itself as SQL through execSQL,
				// binds no arguments and returns 0.
				db.execSQL(where);
				break;
			case 6: //history
				affectedRowsCount = db.delete("history_items", where, whereArgs);
				break;
			case 7: //history_item/id
				break;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return affectedRowsCount;
	}

	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	public String getType(Uri uri)
	{
		return null;
	}

	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues initialValues;
		long rowId;
		if (values != null)
		{
			initialValues = new ContentValues(values);
		}
		else
		{
			initialValues = new ContentValues();
		}
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
	    switch (uriMatcher.match(uri))
	    {
	    	case 1:
	    		rowId = db.insert("FolderItem", null, initialValues);
	    		break;
	    	case 3:
	    	    rowId = db.insert("FavoritesItem", null, initialValues);
	    	    break;
	    	case 6:
	    		rowId = db.insert("history_items", null, initialValues);
	    	    break;
	    	default:
	    		// Other paths leave rowId at 0, so null is returned. db.insert returns -1 on
	    		// failure, which the same check treats as no insert.
	    		rowId = 0;
	    }
	    Uri rowUri = null; 
		if (rowId > 0)
		{
			// The new id is appended to the request Uri, so item with row 7 gives .../item/7, and
			// only that row Uri is notified.
			rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
		}
		return rowUri;
	}

	public boolean onCreate()
	{
		this.databaseHelper = new FavoritesDatabase(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String orderBy)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// query stays null except on the raw path, where the where argument is the whole SQL
		// statement, run with selectionArgs.
		String query = null;
	    switch (uriMatcher.match(uri))
	    {
	    	case 1: //folder
	    		qb.setTables("FolderItem");
	    	    qb.setProjectionMap(folderProjectionMap);
	    	    break;
	    	case 2: //folder/id
	    		qb.setTables("FolderItem");
	    	    qb.setProjectionMap(folderProjectionMap);
	    	    qb.appendWhere("_id=");
	    	    // The folder/# id is escaped into a quoted literal, while item/# appends its
	    	    // segment as is.
	    	    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
	    	    break;
	    	case 3: //folder_item
	    	    qb.setTables("FavoritesItem");
	    	    qb.setProjectionMap(favoritesProjectionMap);
	    	    break;
	    	case 4: //folder_item/id
	    		qb.setTables("FavoritesItem");
	    	    qb.setProjectionMap(favoritesProjectionMap);
	    	    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
	    	    break;
	    	case 5: //raw
	    		query = where;
	    		break;
	    	case 6: //history
	    		qb.setTables("history_items");
	    		qb.setProjectionMap(historyProjectionMap);
	    }
	    SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

	    Cursor c = null;
	    // Paths other than raw, and raw with an empty where, go through the builder, with the
	    // caller's where, args and order added to any id filter.
	    if (TextUtils.isEmpty(query))
	    	c = qb.query(db, projection, where, selectionArgs, null, null, orderBy);
			else
			c = db.rawQuery(query, selectionArgs);
	    
	    c.setNotificationUri(getContext().getContentResolver(), uri);
	    return c;
	}

	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs)
	{
		SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
	    String extraSelection = null;
	    int affectedRowsCount = 0;
	    switch (uriMatcher.match(uri))
	    {
	    	case 7: //history_item/id
	    		String itemId = uri.getLastPathSegment();
	    		// Only history/# updates: the last segment becomes an _id filter, and any caller
	    		// where is ANDed in parentheses, so id 5 with "word=?" gives "_id = 5 AND
	    		// (word=?)". Other paths return 0.
	    		extraSelection = "_id" + " = " + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

	    		affectedRowsCount = db.update("history_items", values, extraSelection, selectionArgs);
	    }

	    // As in delete, the request Uri is notified whatever the match or row count.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return affectedRowsCount;
	}
}
