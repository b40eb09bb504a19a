/*
 * Plain mutable holder for two counts: pending bytes and pending files.
 */
package com.evrivo.oald;

final class ProgressCounters {
    long pendingBytes;
    long pendingFiles;
}
