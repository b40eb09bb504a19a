package com.torvibex.component.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Local file cache
 */
public final class FileCache {

    /**
     * The context for to load file
     */
    private Context mContext;
    /**
     * Maps each key to its CacheEntry and mirrors the database rows of this storage name only.
     */
    private final HashMap entries;
    private final String storageName;
    
    private StorageDbHelper dbHelper;
    private Map.Entry lastEntry;

    /**
     * The constructor.
     *
     * @param context     the context
     * @param storageName the name of local storage
     */
    public FileCache(final Context context, final String storageName) {
        entries = new HashMap();
        this.storageName = storageName;
        this.mContext = context;

        dbHelper = new StorageDbHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Rows come back newest access first, but placing them in a HashMap does not keep that
        // order.
        Cursor cursor = db.query("storage", null, "storage_name=?", new String[]{storageName}, null, null, "last_access DESC");
        while (cursor.moveToNext()) {
            CacheEntry entry = CacheEntry.fromCursor(cursor);
            entries.put(entry.getKey(), entry);
        }
        cursor.close();

        db.close();
    }

    /**
     * Removes old entry
     *
     * @param entry the old entry
     */
    private void removeEntry(final CacheEntry entry) {
        entries.remove(entry.getKey());
        mContext.deleteFile(entry.getFileName());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("storage", "_id=" + entry.getId(), null);
        db.close();
    }

    /**
     * Copies all data from the input stream to the output stream
     *
     *@param in the InputStream
     * @param out the OutputStream
     * @throws IOException if an I/O error occurs.
     */
    private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while (true) {
            read = in.read(buffer);
            if (-1 == read) {
                break;
            }
            out.write(buffer, 0, read);
        }
    }

    /**
     * Write the input data to the the file with specific name.
     *
     * @param name   the file name
     * @param input the input stream
     * @return boolean value
     * @throws IOException if an I/O error occurs
     */
    private boolean writeFile(final String name, final InputStream input) throws IOException {
        boolean result = false;
        try {
            FileOutputStream out = mContext.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                copyStream(input, out);
            } finally {
                out.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Insert file
     *
     * @param key    the key
     * @param input the InputStream
     * @throws IOException if an I/O error occurs.
     */
    private void insertEntry(final String key, final InputStream input) throws IOException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        long time = System.currentTimeMillis();
        values.put("key", key);
        values.put("last_access", time);
        values.put("storage_name", storageName);

        long id = db.insert("storage", null, values);
        db.close();
        CacheEntry entry = new CacheEntry(key, storageName, time, id);
        entries.put(entry.getKey(), entry);
        if (!writeFile(entry.getFileName(), input)) {
            entries.remove(key);
            removeEntry(entry);
        }
    }

    /**
     * Stores the data under the specific key
     *
     * @param key    the key
     * @param input the InputStream
     * @throws IOException if an I/O error occurs
     */
    public final void putStream(final String key, final InputStream input) throws IOException {

        if (input == null) {
            throw new IllegalArgumentException("input must not be null");
        }
        if (key == null) {
            throw new IllegalArgumentException("key must not be null");
        }
        // the bytes held for getBytes may be of the entry rewritten or dropped here
        lastEntry = null;
        if (!entries.containsKey(key)) {
            // at most 5 files are kept; the first entry is dropped to make room
            if (entries.size() < 5) {
                insertEntry(key, input);
            } else { 
                // Which entry comes first depends on CacheEntry's own ordering.
                TreeSet treeSet = new TreeSet(entries.values());
                CacheEntry entry = (CacheEntry) treeSet.first();
                removeEntry(entry);
                insertEntry(key, input);
            }
        } else { 
            if (!writeFile(((CacheEntry) entries.get(key)).getFileName(), input)) {
                removeEntry((CacheEntry) entries.get(key));
            }
        }

    }

    /**
     * Gets byte array of file specified with key
     *
     * @param key the key
     * @return the byte array
     */
    public final byte[] getBytes(final String key) {
        final byte[] data;
        if (lastEntry != null && ((String) lastEntry.getKey()).equals(key)) {
            data = (byte[]) lastEntry.getValue();
        } else {
            InputStream input;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                CacheEntry entry = ((CacheEntry) entries.get(key));
                String name = entry.getFileName();
                input = mContext.openFileInput(name);
                copyStream(input, out);
                out.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            data = out.toByteArray();
            lastEntry = new SimpleEntry(key, data);
        }
        return data;
    }

    /**
     * Checks if hash contains key.
     *
     * @param key the key
     * @return true if hash contains key
     */
    public final boolean hasKey(final String key) {
        return entries.containsKey(key);
    }
}
