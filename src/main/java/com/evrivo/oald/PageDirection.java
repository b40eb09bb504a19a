/*
 * Direction of a page switch; ofForward maps true to FORWARD and false to BACK, and never returns
 * CURRENT.
 */
package com.evrivo.oald;

public enum PageDirection {
    FORWARD,
    BACK,
    CURRENT;

    public static PageDirection ofForward(boolean forward) {
        return forward ? FORWARD : BACK;
    }
}
