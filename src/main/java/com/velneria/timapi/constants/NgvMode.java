/*
 * Three NgvMode values: mandatory, allowed with fallback, or not allowed.
 */
package com.velneria.timapi.constants;

public enum NgvMode {
    MANDATORY,
    ALLOWED_WITH_FALLBACK,
    NOT_ALLOWED
}
