/*
 * Wraps the single string PAYMENT; any other input makes withValue throw IllegalArgumentException
 * and withValueIfValid return null.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum TransactionType {
    PAYMENT("PAYMENT");

    public final String value;

    TransactionType (String value) {
        this.value = value;
    }

    /**
     * With one constant, the scan makes exactly one comparison before returning or throwing.
     */
    public static TransactionType withValue (String value) {
        for (TransactionType item : TransactionType.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    public static TransactionType withValueIfValid (String value) {
        for (TransactionType item : TransactionType.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
