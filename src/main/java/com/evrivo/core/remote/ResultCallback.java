package com.evrivo.core.remote;

/**
 * Receives a pair of string results
 */
interface ResultCallback {
    /**
     * Called with the result text first and its title second.
     */
    void onResult(String result, String title);
}
