/*
 * Maps the strings MANUAL, RANDOM and RANDOM_UNIQUE to IdGenerator constants and back through
 * value.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum IdGenerator {
    MANUAL("MANUAL"),
    RANDOM("RANDOM"),
    RANDOM_UNIQUE("RANDOM_UNIQUE");

    public final String value;

    IdGenerator (String value) {
        this.value = value;
    }

    /**
     * Matches the whole string only, so "RANDOM" gives RANDOM and never RANDOM_UNIQUE, and
     * anything unmatched throws IllegalArgumentException.
     */
    public static IdGenerator withValue (String value) {
        for (IdGenerator item : IdGenerator.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    public static IdGenerator withValueIfValid (String value) {
        for (IdGenerator item : IdGenerator.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
