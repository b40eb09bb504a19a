package com.evrivo.core;

/**
 * Event listener interface for integer values
 *
 */
public interface OnIndexSelectedListener {
    /**
     * What the index refers to is set by whoever fires the event.
     */
    public void onIndexSelected(int index);
}
