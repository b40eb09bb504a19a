/*
 * Callback that EditorActionAdapter runs when the keyboard's Go action fires.
 */
package com.evrivo.core;

public interface SearchActionListener {
    void onSearchAction();
}
