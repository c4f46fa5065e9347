/*
 * Maps each wire string to a Behavior constant and back through the public value field. withValue
 * rejects unknown strings, and withValueIfValid returns null for them.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum Behavior {
    ABORT("ABORT"),
    RETRY("RETRY"),
    RETRY_LATER("RETRY_LATER"),
    OTHER_MEANS("OTHER_MEANS");

    public final String value;

    Behavior (String value) {
        this.value = value;
    }

    /**
     * Scans the constants in declaration order with case-sensitive equals, so "retry" or null
     * throws IllegalArgumentException with no message.
     */
    public static Behavior withValue (String value) {
        for (Behavior item : Behavior.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    public static Behavior withValueIfValid (String value) {
        for (Behavior item : Behavior.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
