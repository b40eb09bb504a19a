/*
 * Receives the single untyped result of a billing operation; each receiver casts it to the type it
 * expects.
 */
package com.evrivo.oald.billing;

public interface ResultCallback {
    void onResult(Object result);
}
