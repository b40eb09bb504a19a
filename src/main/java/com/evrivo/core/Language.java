/*
 * Maps the engine's int language values and user-typed codes to one enum constant per language.
 * fromCode compares against getValue, which derives the int from the 4-char code, and fromString
 * matches any of the three spellings.
 */
package com.evrivo.core;

/**
 * Language of a word list or style, as the engine codes it: a 4-char code whose chars, most
 * significant first, make the int value (see AppHelper.stringToInt). One instance per language,
 * so languages compare by reference.
 */
public enum Language {
    English("engl", "en"),
    Arabic("arab", "ar"),
    Hebrew("hebr", "he");

    private final String code;
    private final String shortCode;

    Language(String code, String shortCode) {
        this.code = code;
        this.shortCode = shortCode;
    }

    /**
     * Returns null for a value that no language has.
     */
    public static Language fromCode(int value) {
        for (Language language : values()) {
            if (language.getValue() == value) {
                return language;
            }
        }
        return null;
    }

    /**
     * Accepts the 4-char code, the 2-char code or the name, ignoring case. Returns null when
     * nothing matches.
     */
    public static Language fromString(String text) {
        for (Language language : values()) {
            // Null text matches nothing here, since equalsIgnoreCase returns false for null, so
            // fromString(null) returns null.
            if (language.code.equalsIgnoreCase(text) || language.shortCode.equalsIgnoreCase(text)
                    || language.name().equalsIgnoreCase(text)) {
                return language;
            }
        }
        return null;
    }

    public final int getValue() {
        // Computed on every call rather than stored, so fromCode recomputes it for each constant
        // it tries.
        return AppHelper.stringToInt(code);
    }

    public final String getCode() {
        return code;
    }
}
