// Stands in for an obfuscated enum of the Play licensing library (its licence-check error codes).
// The app only relays UNKNOWN_MARKET_ERROR's ordinal as an error code.
package com.android.vending.licensing;

public enum a {
    UNKNOWN_MARKET_ERROR
}
