/*
 * Three brand modes: all brands, only selected ones, or off.
 */
package com.velneria.timapi.constants;

public enum BrandMode {
    ALL,
    SELECTED,
    OFF
}
