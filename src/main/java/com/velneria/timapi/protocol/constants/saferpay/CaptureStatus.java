/*
 * Converts between capture-state strings and CaptureStatus constants. PENDING and CAPTURED here
 * are separate from the same-named constants of Status, so moving between the two types goes
 * through the value string.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum CaptureStatus {
    PENDING("PENDING"),
    CAPTURED("CAPTURED");

    public final String value;

    CaptureStatus (String value) {
        this.value = value;
    }

    public static CaptureStatus withValue (String value) {
        for (CaptureStatus item : CaptureStatus.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    /**
     * Returns null instead of throwing, so "AUTHORIZED" gives null here although Status accepts
     * it.
     */
    public static CaptureStatus withValueIfValid (String value) {
        for (CaptureStatus item : CaptureStatus.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
