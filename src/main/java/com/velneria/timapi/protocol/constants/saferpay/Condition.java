/*
 * Wraps the single condition string WITH_LIABILITY_SHIFT; any other input, including null, makes
 * withValue throw IllegalArgumentException and withValueIfValid return null.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum Condition {
    WITH_LIABILITY_SHIFT("WITH_LIABILITY_SHIFT");

    public final String value;

    Condition (String value) {
        this.value = value;
    }

    public static Condition withValue (String value) {
        for (Condition item : Condition.values())
            if (item.value.equals(value))
                return item;
        // Reached only after no constant matched, since the loop returns on the first equal value.
        throw new IllegalArgumentException();
    }

    public static Condition withValueIfValid (String value) {
        for (Condition item : Condition.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
