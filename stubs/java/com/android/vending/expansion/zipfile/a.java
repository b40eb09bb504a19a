// Stands in for an obfuscated class that no registry serves: the expansion zip reader (every entry of a
// zip file with the offset of its data, and an entry's stream) merged with several small app helpers.
// The member names are the ones the callers use.
package com.android.vending.expansion.zipfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.evrivo.oald.billing.ArchiveEntry;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class a {
    private final String zipFileName;
    private final ArchiveEntry[] entries;

    /**
     * Reads the zip's central directory. Each entry's offset is where its data starts, right after
     * its local header, so a stored entry can be read in place.
     */
    public a(String zipFileName) throws IOException {
        this.zipFileName = zipFileName;
        RandomAccessFile file = new RandomAccessFile(zipFileName, "r");
        try {
            // The end record (signature 0x06054b50) is the last 22 bytes, followed by a comment of
            // at most 64 KiB.
            int tail = (int) Math.min(file.length(), 22 + 0xFFFF);
            ByteBuffer end = read(file, file.length() - tail, tail);
            int eocd = tail - 22;
            while (eocd >= 0 && end.getInt(eocd) != 0x06054b50)
                eocd--;
            if (eocd < 0)
                throw new IOException("Not a zip file: " + zipFileName);

            entries = new ArchiveEntry[end.getShort(eocd + 10) & 0xFFFF];
            ByteBuffer dir = read(file, end.getInt(eocd + 16) & 0xFFFFFFFFL, end.getInt(eocd + 12));
            for (int i = 0, pos = 0; i < entries.length; i++) {
                if (dir.getInt(pos) != 0x02014b50)
                    throw new IOException("Bad central directory in " + zipFileName);
                int nameLength = dir.getShort(pos + 28) & 0xFFFF;
                ArchiveEntry entry = new ArchiveEntry();
                entry.mFileName = new String(dir.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
                entry.zipFileName = zipFileName;
                entry.crc32 = dir.getInt(pos + 16) & 0xFFFFFFFFL;
                entry.compressedLength = dir.getInt(pos + 20) & 0xFFFFFFFFL;
                entry.uncompressedLength = dir.getInt(pos + 24) & 0xFFFFFFFFL;
                // The local header's name and extra field lengths may differ from the central ones.
                long header = dir.getInt(pos + 42) & 0xFFFFFFFFL;
                ByteBuffer local = read(file, header, 30);
                entry.offset = header + 30 + (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
                entries[i] = entry;
                pos += 46 + nameLength + (dir.getShort(pos + 30) & 0xFFFF) + (dir.getShort(pos + 32) & 0xFFFF);
            }
        } finally {
            file.close();
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(position);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * All entries, in central directory order.
     */
    public ArchiveEntry[] G() {
        return entries;
    }

    /**
     * The uncompressed data of one entry. Closing the stream closes the zip file.
     */
    public InputStream b(String entryName) throws IOException {
        final ZipFile zip = new ZipFile(zipFileName);
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            zip.close();
            throw new FileNotFoundException(entryName + " not found in " + zipFileName);
        }
        return new FilterInputStream(zip.getInputStream(entry)) {
            @Override public void close() throws IOException {
                zip.close();
            }
        };
    }

    /**
     * The bitmap as PNG in base64, without the "data:" prefix; empty for no bitmap.
     */
    public static String a(Bitmap bitmap) {
        if (bitmap == null)
            return "";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * True for a combining mark, which belongs to the character before it.
     */
    public static boolean a(char c) {
        return Character.getType(c) == Character.NON_SPACING_MARK;
    }

    /**
     * True for white space and punctuation.
     */
    public static boolean isSeparator(char c) {
        switch (Character.getType(c)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return true;
            default:
                return Character.isWhitespace(c) || Character.isSpaceChar(c);
        }
    }

    /**
     * A value for the licence service's reply: the value is the Uri's authority.
     */
    public static Uri b(boolean value) {
        return Uri.parse("drminfo://" + value);
    }

    public static Uri b(int value) {
        return Uri.parse("drminfo://" + value);
    }

    public static String getUserAgentHeaderValue(Context context) {
        return context.getPackageName() + "/" + a(context) + " (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Asks for the rest of a file from the given byte on.
     */
    public static String getRangeHeaderValue(int bytesSoFar) {
        return "bytes=" + bytesSoFar + "-";
    }

    /**
     * The app's version name; null if the package lookup fails.
     */
    public static String a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The rest of the stream as UTF-8 text. The stream stays open.
     */
    public static String a(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Opens a mail app for a message to the given addresses, which may start with "mailto:".
     */
    public static void a(Activity activity, String[] to, String subject, String body) {
        String[] addresses = new String[to.length];
        for (int i = 0; i < to.length; i++)
            addresses[i] = to[i].startsWith("mailto:") ? to[i].substring(7) : to[i];
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("plain/text").putExtra(Intent.EXTRA_EMAIL, addresses)
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body));
    }
}
