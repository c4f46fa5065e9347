/*
 * Holds one VAT rate and orders rates by value, with a missing rate sorting first.
 */
package com.fenvevo.merchant.Models;

import java.math.BigDecimal;

/**
 * One of the merchant's VAT rates (UserDetails.Data); the rates sort by their value, lowest first.
 */
public class VatRate implements Comparable<VatRate> {

    BigDecimal mRate;

    @Override
    public int compareTo(VatRate other) {
        if (mRate == null || other.mRate == null) {
            return mRate == other.mRate ? 0 : (mRate == null ? -1 : 1);
        }
        // BigDecimal.compareTo ignores scale, so 0.2 and 0.20 rank equal here.
        return mRate.compareTo(other.mRate);
    }
}
