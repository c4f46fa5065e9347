/*
 * Maps integer codes to StatusCode constants and back through the int field value. Unlike the
 * string enums here, the lookups compare primitives with ==, so a null Integer argument throws
 * NullPointerException on unboxing before any scan.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum StatusCode {
    OK(200),
    VALIDATION_ERROR(400),
    AUTHENTICATION_FAILED(401),
    REQUEST_FAILED(402),
    ACCESS_DENIED(403),
    NOT_ACCEPTABLE(406),
    UNSUPPORTED_MEDIA_TYPE(415),
    INTERNAL_ERROR(500);

    public final int value;

    StatusCode (int value) {
        this.value = value;
    }

    public static StatusCode withValue (int value) {
        for (StatusCode item : StatusCode.values())
            if (item.value == value)
                return item;
        throw new IllegalArgumentException();
    }

    /**
     * Returns null for codes not listed, e.g. 404 or 201, where withValue would throw.
     */
    public static StatusCode withValueIfValid (int value) {
        for (StatusCode item : StatusCode.values())
            if (item.value == value)
                return item;
        return null;
    }
}
