/*
 * Three management states: closed, open or in dialog.
 */
package com.velneria.timapi.constants;

public enum ManagementStatus {
    CLOSED,
    OPEN,
    DIALOG
}
