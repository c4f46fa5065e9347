/*
 * Integer arithmetic helpers for currency amounts.
 */
package com.fenvevo.merchant.util;

/**
 * Arithmetic helpers of the SDK.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /** 10 to the power of the decimal places: what a major unit holds of minor units. */
    public static int getFactor(int decimalPlaces) {
        int factor = 1;
        for (int i = 0; i < decimalPlaces; i++) {
            // Two decimal places give 100; zero, or a negative count, gives 1.
            factor *= 10;
        }
        return factor;
    }
}
