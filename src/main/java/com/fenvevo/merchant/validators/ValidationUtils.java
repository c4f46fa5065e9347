/*
 * Date checks on entered card data, against a Calendar the caller supplies as today.
 */
package com.fenvevo.merchant.validators;

import java.util.Calendar;

/**
 * Checks of what a card or the merchant entered.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * Whether a card valid through this month (1-12) and year (two digits or four) has expired by
     * today: it is valid to the end of its month.
     */
    public static boolean isExpired(Calendar today, int month, int year) {
        // Years below 100 are offset by 2000; larger values are taken as full years.
        int fullYear = year < 100 ? 2000 + year : year;
        int thisYear = today.get(Calendar.YEAR);
        // Calendar months count from 0, so one is added to compare with the card's 1-12 month; a
        // card still counts as valid during its own month.
        int thisMonth = today.get(Calendar.MONTH) + 1;
        return fullYear < thisYear || (fullYear == thisYear && month < thisMonth);
    }
}
