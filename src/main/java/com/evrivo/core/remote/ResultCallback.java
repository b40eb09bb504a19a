package com.evrivo.core.remote;

/**
 * Receives a pair of string results
 */
interface ResultCallback {
    /**
     * Called with the page as HTML first and its plain text second.
     */
    void onResult(String html, String text);
}
