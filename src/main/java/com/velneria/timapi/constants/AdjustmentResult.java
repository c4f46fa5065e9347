/*
 * Three outcomes of an amount adjustment: OK or one of two failures.
 */
package com.velneria.timapi.constants;

public enum AdjustmentResult{
    OK,
    FAIL_REQUEST_TO_LATE,
    FAIL_AMOUNT_TO_HIGH
}
