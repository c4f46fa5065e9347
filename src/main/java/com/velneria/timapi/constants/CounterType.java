/*
 * Two counter types: SHIFT (ordinal 0) and BALANCE (ordinal 1).
 */
package com.velneria.timapi.constants;

public enum CounterType {
    SHIFT,
    BALANCE
}
