/*
 * Twelve guides, from retail and unattended to gastro, hospitality and certification; declaration
 * order sets the ordinals.
 */
package com.velneria.timapi.constants;

public enum Guides {
    RETAIL,
    UNATTENDED,
    ADVANCED_RETAIL,
    BANKING,
    PETROL,
    DIALOG,
    REMOTE,
    GASTRO,
    HOSPITALITY,
    VALUE_ADDED_SERVICES,
    AUSTRIAN_USE_CASES,
    CERTIFICATION
}
