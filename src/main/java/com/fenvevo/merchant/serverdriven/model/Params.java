/*
 * Collects the values a checkout step passes to its call under a fixed set of keys. It can be
 * filled from a directive's raw parameter map, which keeps only the known names, or step by step
 * with chained put calls.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The values a checkout step hands on to its call (the payment type, the signature, the
 * customer's contacts, the transaction code), by key.
 */
public class Params implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Key {
        PAYMENT_TYPE("payment_type"),
        SIGNATURE("signature"),
        CUSTOMER_MOBILE_PHONE("customer_mobile_phone"),
        CUSTOMER_EMAIL_ADDRESS("customer_email_address"),
        TRANSACTION_CODE("transaction_code");

        private final String mName;

        Key(String name) {
            mName = name;
        }

        /** The name the back end knows the value by. */
        public String getName() {
            return mName;
        }
    }

    /**
     * Keyed by the enum rather than by the back end's names; getName maps each key back to its
     * name.
     */
    private final HashMap<Key, Object> mValues = new HashMap<>();

    public Params() {
    }

    /** The values of a directive's parameters whose names are keys. */
    public Params(Map<String, Object> values) {
        if (values != null) {
            for (Key key : Key.values()) {
                // Unknown names and null values are dropped, so {"payment_type": "card", "foo": 1}
                // keeps only PAYMENT_TYPE.
                if (values.get(key.getName()) != null) {
                    mValues.put(key, values.get(key.getName()));
                }
            }
        }
    }

    public boolean hasKey(Key key) {
        return mValues.containsKey(key);
    }

    public Object get(Key key) {
        return mValues.get(key);
    }

    /**
     * A null value is stored as well, so hasKey then answers true while get answers null.
     */
    public Params put(Key key, Object value) {
        mValues.put(key, value);
        return this;
    }
}
