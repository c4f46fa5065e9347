/*
 * Maps the strings MALE, FEMALE and COMPANY to Gender constants and back through value, with
 * exact, case-sensitive lookups.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum Gender {
    MALE("MALE"),
    FEMALE("FEMALE"),
    COMPANY("COMPANY");

    public final String value;

    Gender (String value) {
        this.value = value;
    }

    public static Gender withValue (String value) {
        for (Gender item : Gender.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    /**
     * Returns null for unmatched input, including null itself, since equals(null) is false for
     * every value.
     */
    public static Gender withValueIfValid (String value) {
        for (Gender item : Gender.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
