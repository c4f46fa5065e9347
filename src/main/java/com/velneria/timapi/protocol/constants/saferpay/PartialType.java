/*
 * Maps the strings PARTIAL and FINAL to PartialType constants and back through value. Unknown
 * input throws or returns null, depending on which lookup is used.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum PartialType {
    PARTIAL("PARTIAL"),
    FINAL("FINAL");

    public final String value;

    PartialType (String value) {
        this.value = value;
    }

    /**
     * The first equal value wins; the two values are distinct, so the result is never ambiguous.
     */
    public static PartialType withValue (String value) {
        for (PartialType item : PartialType.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    public static PartialType withValueIfValid (String value) {
        for (PartialType item : PartialType.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
