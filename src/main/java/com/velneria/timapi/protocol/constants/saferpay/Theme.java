/*
 * Maps the strings DEFAULT, SIX and NONE to Theme constants and back through value.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum Theme {
    DEFAULT("DEFAULT"),
    SIX("SIX"),
    NONE("NONE");

    public final String value;

    Theme (String value) {
        this.value = value;
    }

    public static Theme withValue (String value) {
        for (Theme item : Theme.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    /**
     * NONE is a real constant here, so a null result is the only sign of an unmatched string, such
     * as lowercase "none".
     */
    public static Theme withValueIfValid (String value) {
        for (Theme item : Theme.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
