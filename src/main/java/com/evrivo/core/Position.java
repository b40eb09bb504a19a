package com.evrivo.core;

/**
 * Language of a word list or style, as the engine codes it: a 4-char code whose chars, most
 * significant first, make the int value (see AppHelper.stringToInt). One instance per language,
 * so positions compare by reference.
 */
public enum Position {
    English("engl", "en"),
    Arabic("arab", "ar"),
    Hebrew("hebr", "he");

    private final String code;
    private final String shortCode;

    Position(String code, String shortCode) {
        this.code = code;
        this.shortCode = shortCode;
    }

    /**
     * Returns null for a value that no language has.
     */
    public static Position fromCode(int value) {
        for (Position position : values()) {
            if (position.getValue() == value) {
                return position;
            }
        }
        return null;
    }

    /**
     * Accepts the 4-char code, the 2-char code or the name, ignoring case. Returns null when
     * nothing matches.
     */
    public static Position fromString(String text) {
        for (Position position : values()) {
            if (position.code.equalsIgnoreCase(text) || position.shortCode.equalsIgnoreCase(text)
                    || position.name().equalsIgnoreCase(text)) {
                return position;
            }
        }
        return null;
    }

    public final int getValue() {
        return AppHelper.stringToInt(code);
    }

    public final String getCode() {
        return code;
    }
}
