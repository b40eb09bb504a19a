/*
 * Plain mutable holder for the byte total, bytes done, speed and elapsed time.
 */
package com.evrivo.oald;

final class TransferStats {
    long bytesTotal;
    long bytesDone;
    double speed;
    long elapsedTime;
}
