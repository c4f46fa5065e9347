/*
 * Holds a field's ref, hint and optional validation as the back end describes them, read through
 * getters.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * A field that the back end describes: an input of a checkout screen (its ref, the hint shown in
 * it and how its value is checked), or a description line of UserDetails.
 */
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    String mRef;
    String mPlaceholderText;
    Validation mValidation;

    public String getRef() {
        return mRef;
    }

    public String getPlaceholderText() {
        return mPlaceholderText;
    }

    public Validation getValidation() {
        return mValidation;
    }

    /**
     * Holds the rules that check a field's value; for now only a phone rule is known, and a field
     * without one answers null from getPhoneSpec.
     */
    public static class Validation implements Serializable {

        private static final long serialVersionUID = 1L;

        PhoneSpec mPhoneSpec;

        public PhoneSpec getPhoneSpec() {
            return mPhoneSpec;
        }
    }
}
