/*
 * Four print formats: NO_PRINT, NORMAL, ON_DEVICE or FIELDS_ONLY.
 */
package com.velneria.timapi.constants;

public enum PrintFormat {
    NO_PRINT,
    NORMAL,
    ON_DEVICE,
    FIELDS_ONLY
}
