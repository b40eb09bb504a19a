/*
 * Extends Throwable rather than Exception, so catch (Exception) blocks do not take it.
 */
package com.evrivo.core.loadbase;

/**
 * Signals a redirect: the request is sent again to the new URI.
 */
final class RedirectException extends Throwable {
    RedirectException() {
    }
}
