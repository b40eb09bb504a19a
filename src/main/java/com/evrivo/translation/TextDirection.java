package com.evrivo.translation;

/**
 * Text direction type.
 */
public enum TextDirection {
    eTextDirection_LTR,
    eTextDirection_RTL,
    eTextDirection_Unknown;

    /**
     * Converts a direction code to TextDirection.
     *
     * @param direction direction code
     * @return direction type
     */
    public static TextDirection fromValue(int direction) {
        // Codes other than 0 and 1, negatives included, map to eTextDirection_Unknown instead of
        // throwing.
        switch (direction) {
            case 0:
                return eTextDirection_LTR;
            case 1:
                return eTextDirection_RTL;
            default:
                return eTextDirection_Unknown;
        }
    }
}
