/*
 * Maps the strings AUTHORIZED, CAPTURED, PENDING and CANCELED to Status constants and back through
 * value.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum Status {
    AUTHORIZED("AUTHORIZED"),
    CAPTURED("CAPTURED"),
    PENDING("PENDING"),
    CANCELED("CANCELED");

    public final String value;

    Status (String value) {
        this.value = value;
    }

    /**
     * Matches only the exact uppercase spelling, so "CANCELLED" with two Ls, or lowercase input,
     * throws IllegalArgumentException.
     */
    public static Status withValue (String value) {
        for (Status item : Status.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    public static Status withValueIfValid (String value) {
        for (Status item : Status.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
