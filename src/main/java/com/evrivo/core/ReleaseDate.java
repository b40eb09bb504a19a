package com.evrivo.core;

import java.util.Calendar;

/**
 * Computes the date 1 September 2014 (months are zero-based); the result is not used.
 */

public final class ReleaseDate {
    static {
        final Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so only the date set below remains.
        calendar.clear();
        calendar.set(2014, 8, 1);
        calendar.getTimeInMillis();
    }
}
