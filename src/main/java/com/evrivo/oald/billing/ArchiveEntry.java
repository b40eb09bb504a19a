/*
 * Holds, in public fields, where one zip entry lies and how large it is, with no behaviour of its
 * own.
 */
package com.evrivo.oald.billing;

/**
 * One entry of an expansion zip file, as the zip reader lists it. offset is where the entry's data
 * starts in the zip file; crc32 -1 means the entry is not checked.
 */
public final class ArchiveEntry {
    public String mFileName;
    public String zipFileName;
    public long offset;
    public long compressedLength;
    public long uncompressedLength;
    public long crc32;
}
