/*
 * Holds phone-number rules parsed from the back end's validation data and read through getters;
 * Field.Validation carries it.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * How a phone number of the merchant's country is written: the country's code and calling code,
 * and how many digits a national number has.
 */
public class PhoneSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    LocalCountry mLocalCountry;
    /**
     * The lower and upper digit counts of a national number, as they were sent.
     */
    int mMinLength;
    int mMaxLength;

    public LocalCountry getLocalCountry() {
        return mLocalCountry;
    }

    public int getMinLength() {
        return mMinLength;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    /**
     * The country's code and its calling code, both kept as text.
     */
    public static class LocalCountry implements Serializable {

        private static final long serialVersionUID = 1L;

        String mCountryCode;
        String mCallingCode;

        public String getCountryCode() {
            return mCountryCode;
        }

        public String getCallingCode() {
            return mCallingCode;
        }
    }
}
