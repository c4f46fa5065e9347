/*
 * Compares BigDecimal amounts by value, with null handled.
 */
package com.fenvevo.merchant.reader.util;

import java.math.BigDecimal;

/**
 * Amounts as BigDecimal.
 */
public final class BigDecimalUtils {

    private BigDecimalUtils() {
    }

    /** The same amount whatever its scale (1.50 equals 1.5); null equals only null. */
    public static boolean equals(BigDecimal a, BigDecimal b) {
        // compareTo ignores scale where BigDecimal.equals does not; a null on only one side gives
        // false.
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }
}
