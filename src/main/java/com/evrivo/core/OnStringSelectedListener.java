package com.evrivo.core;

/**
 * Event listener interface for string values
 *
 */
public interface OnStringSelectedListener {
    /**
     * Single callback, so one anonymous class can implement it.
     */
    public void onStringSelected(String string);
}
