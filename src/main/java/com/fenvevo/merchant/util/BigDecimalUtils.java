/*
 * Static helpers that compare and convert monetary amounts as BigDecimal, returning a value
 * instead of failing on null or unparseable input.
 */
package com.fenvevo.merchant.util;

import java.math.BigDecimal;

/**
 * Amounts as BigDecimal, from whatever form they come in.
 */
public final class BigDecimalUtils {

    private BigDecimalUtils() {
    }

    /** A null amount counts as zero. */
    public static int compareTo(BigDecimal a, BigDecimal b) {
        // compareTo ignores scale, so 1.0 and 1.00 compare equal (0), and null against 0 also
        // gives 0.
        return (a == null ? BigDecimal.ZERO : a).compareTo(b == null ? BigDecimal.ZERO : b);
    }

    /** The amount of a number or of its text (with '.' as the separator); null when it is none. */
    public static BigDecimal getBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            // Going through toString keeps a double's printed value, so 0.1 stays 0.1 rather than
            // the binary expansion new BigDecimal(double) would give.
            return new BigDecimal(value.toString());
        }
        if (value instanceof String) {
            try {
                // Only surrounding whitespace is removed; text such as "1,50" fails to parse and
                // gives null.
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
