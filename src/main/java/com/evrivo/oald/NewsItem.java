/*
 * An InfoItem built with 2 whose toString reloads NewsPrefs on every call and appends the unread
 * count, such as " (3)" for three, or nothing when the count is zero or below.
 */
package com.evrivo.oald;

import android.content.Context;

import com.torvibex.component.news.NewsPrefs;

final class NewsItem extends InfoItem {
	private NewsPrefs prefs;
	public NewsItem(String title, Context context) {
		super(title, 2);
		prefs = new NewsPrefs(context);
	}
	
	@Override
	public String toString() {
		StringBuilder value = new StringBuilder();
		int count;
		value.append(super.toString());

		prefs.reload();
		count = prefs.getUnreadCount();
		value.append(count > 0 ? " (" + count + ")" : "");
		
		return value.toString();
	}
}
