/*
 * Maps the store's integer result codes to enum values; REMOTE_EXCEPTION has no store code and is
 * used for failed service calls.
 */
package com.torvibex.vending;

public enum ResponseCode {
    USER_CANCELED,
    SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    DEVELOPER_ERROR,
    RESULT_ERROR,
    ALREADY_OWNED,
    NOT_OWNED,
    REMOTE_EXCEPTION,

    UNKNOWN;

    /**
     * Codes 1 to 8 map in declaration order, so each ordinal sits one below its store code (code 1
     * is USER_CANCELED, ordinal 0); 0 and any other value give UNKNOWN.
     */
    public static ResponseCode fromResponseCode(int code) {
        switch (code) {
            case 1:
                return USER_CANCELED;
            case 2:
                return SERVICE_UNAVAILABLE;
            case 3:
                return BILLING_UNAVAILABLE;
            case 4:
                return ITEM_UNAVAILABLE;
            case 5:
                return DEVELOPER_ERROR;
            case 6:
                return RESULT_ERROR;
            case 7:
                return ALREADY_OWNED;
            case 8:
                return NOT_OWNED;
            default:
                return UNKNOWN;
        }
    }
}
