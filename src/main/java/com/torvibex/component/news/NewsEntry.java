/*
 * Read-only snapshot of one news row taken from a database cursor, except the read flag, which
 * markRead sets on this object alone.
 */
package com.torvibex.component.news;

import android.database.Cursor;

/**
 * One entry in news database.
 */
public final class NewsEntry {

    private final int mId;
    private final long date;
    private final String body;
    private final String title;
    private boolean read;

    private NewsEntry(int id, long date, String body, String title,
                      boolean read) {
        this.mId = id;
        this.date = date;
        this.body = body;
        this.title = title;
        this.read = read;
    }    

    /**
     * The cursor must already sit on a row; each column is looked up by name on that row.
     */
    public static NewsEntry fromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        String body = cursor.getString(cursor.getColumnIndex("body"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        cursor.getString(cursor.getColumnIndex("locale"));
        // Counts as read only when the stored value is exactly 1; any other number reads as
        // unread.
        boolean isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;

        return new NewsEntry(id,date,body,title,isRead);
    }

    public final boolean isRead() {
        return read;
    }

    public final void markRead() {
        this.read = true;
    }

    public final String getBody() {
        return body;
    }

    public final long getDate() {
        return date;
    }

    public final int getId() {
        return mId;
    }

    public final String getTitle() {
        return title;
    }
}
