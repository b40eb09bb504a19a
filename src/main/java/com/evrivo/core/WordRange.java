package com.evrivo.core;

/**
 * Describes a range between two positions
 *
 */

public final class WordRange {

    private Language start;
    private Language end;

    public WordRange(int from, int to) {
        start = Language.fromCode(from);
        end = Language.fromCode(to);
    }

    /**
     * Creates WordRange from string
     * @param string - range in one of following formats: ##-## (5 characters),
     * ######## (8 characters) or ####-#### (9 characters)
     */
    public WordRange(String string) {
        // The separator at position 2 (short form) or 4 (long form) is skipped, not checked; any
        // other length leaves start and end null.
        if (string.length() == 5) {
            start = Language.fromString(string.substring(0, 2));
            end = Language.fromString(string.substring(3, 5));
        } else if (string.length() == 8) {
            start = Language.fromString(string.substring(0, 4));
            end = Language.fromString(string.substring(4, 8));
        } else if (string.length() == 9) {
            start = Language.fromString(string.substring(0, 4));
            end = Language.fromString(string.substring(5, 9));
        }
    }

    public final Language getStart() {
        return start;
    }

    public final Language getEnd() {
        return end;
    }

    @Override
    public final boolean equals(Object o) {
        // Positions are compared by reference, so ranges are equal only when they hold the same
        // Language instances.
        if (o instanceof WordRange) {
            WordRange range = (WordRange) o;
            return (range.start == start && range.end == end);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Equal ranges share Language instances, hence values, so equal ranges get equal hashes.
        return (start.getValue() + "-" + end.getValue()).hashCode();
    }

    @Override
    public final String toString() {
        return start.getCode() + "-" + end.getCode();
    }
}
