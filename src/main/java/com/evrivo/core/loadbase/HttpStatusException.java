package com.evrivo.core.loadbase;

/**
 * Exception that acts as a container for an HTTP status code that was received as a response to a
 * download attempt
 */
final class HttpStatusException extends Throwable {
    /**
     * The received HTTP status code.
     */
    public int mFinalStatus;

    /**
     * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it.
     */
    public HttpStatusException(int finalStatus, String message) {
        super(message);
        mFinalStatus = finalStatus;
    }

    public HttpStatusException(int finalStatus, String message, Throwable throwable) {
        super(message, throwable);
        mFinalStatus = finalStatus;
    }
}
