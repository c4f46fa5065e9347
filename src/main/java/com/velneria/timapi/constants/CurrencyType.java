/*
 * Three currency kinds: local, foreign or DCC.
 */
package com.velneria.timapi.constants;

public enum CurrencyType {
    LOCAL,
    FOREIGN,
    DCC
}
