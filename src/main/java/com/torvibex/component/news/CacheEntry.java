/*
 * Holds one row of a cache table read from a Cursor: its key, storage name, last access time and
 * row id. Entries sort by last access time, oldest first. Each entry maps to a file name built
 * from its storage name and id.
 */
package com.torvibex.component.news;

import android.database.Cursor;

final class CacheEntry implements Comparable {
	private final long id;
	private final String key;
	private final long lastAccess;
	private final String storageName;

	public CacheEntry(String key, String storageName, long lastAccess, long id) {
		this.key = key;
		this.storageName = storageName;
		this.lastAccess = lastAccess;
		this.id = id;
	}

	public static CacheEntry fromCursor(Cursor c) {
		String key = c.getString(c.getColumnIndex("key"));
		String storageName = c.getString(c.getColumnIndex("storage_name"));
		long lastAccess = c.getLong(c.getColumnIndex("last_access"));
		long id = c.getLong(c.getColumnIndex("_id"));
		return new CacheEntry(key, storageName, lastAccess, id);
	}

	/**
	 * Compares by last access time only, so sorting a list puts the least recently accessed
	 * entries first. An argument that is not a CacheEntry throws ClassCastException.
	 */
	public final int compareTo(Object o) {
		CacheEntry ce = (CacheEntry) o;
		Long thisLastAccess = Long.valueOf(lastAccess);
		Long targetLastAccess = Long.valueOf(ce.lastAccess);
		return thisLastAccess.compareTo(targetLastAccess);
	}

	public final String getFileName() {
		return storageName + "_" + id;
	}

	public final long getId() {
		return id;
	}

	public final String getKey() {
		return key;
	}
}
