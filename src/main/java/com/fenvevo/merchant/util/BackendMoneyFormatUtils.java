/*
 * Formats and parses amounts in the fixed US-locale, ungrouped style used for backend traffic. One
 * shared format has exactly two fraction digits and the other exactly five, and the static block
 * configures both once. The getters hand out these shared NumberFormat instances directly, so a
 * caller that changes their settings changes them for every later call.
 */
package com.fenvevo.merchant.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class BackendMoneyFormatUtils {
    // Standard number format that we use to send back to the backend

    private static final int BACKEND_DECIMAL_PLACES = 2;

    /**
     * NumberFormat rounds half-even by default, so formatAmount(0.125) gives "0.12" and 1234.5
     * gives "1234.50", with no thousands separator.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat FIVE_DIGIT_NUMBER_FORMAT = NumberFormat.getInstance(Locale.US);

    static {
        NUMBER_FORMAT.setMinimumFractionDigits(BACKEND_DECIMAL_PLACES);
        NUMBER_FORMAT.setMaximumFractionDigits(BACKEND_DECIMAL_PLACES);
        NUMBER_FORMAT.setGroupingUsed(false);
        FIVE_DIGIT_NUMBER_FORMAT.setMinimumFractionDigits(5);
        FIVE_DIGIT_NUMBER_FORMAT.setMaximumFractionDigits(5);
        FIVE_DIGIT_NUMBER_FORMAT.setGroupingUsed(false);
    }

    public static NumberFormat getStandardNF() {
        return NUMBER_FORMAT;
    }

    public static NumberFormat getStandard5DigitNF() {
        return FIVE_DIGIT_NUMBER_FORMAT;
    }

    public static String formatAmount(double amount) {
        return getStandardNF().format(amount);
    }

    public static String formatAmountToHighPrecision(BigDecimal amount) {
        return getStandard5DigitNF().format(amount);
    }

    @Deprecated
    public static double asDouble(String str) {
        // Empty input, null input and unparsable text all end as 0, because the null or parse
        // exception is swallowed and this initial value is returned.
        double value = 0;
        try {
            if (str.isEmpty()) {
                str = "0";
            }

            value = getStandardNF().parse(str).doubleValue();
        } catch(Exception e) {
        }

        return value;
    }

    public static BigDecimal asBigDecimal(String str) {
        return BigDecimalUtils.getBigDecimal(str);
    }

    // converts minor amount to major amount
    public static Double toDouble(Integer minorAmount) {
        // Divides the integer minor-unit amount by MathUtils.getFactor for the two backend places;
        // a null argument throws NullPointerException on intValue.
        return (double) minorAmount.intValue() / MathUtils.getFactor(BACKEND_DECIMAL_PLACES);
    }
}
