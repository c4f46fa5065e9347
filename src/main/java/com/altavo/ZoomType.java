/*
 * Lists the three zoom directions: horizontal, vertical, or both.
 */
package com.altavo;

public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
