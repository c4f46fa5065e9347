/*
 * Holds 11 payment-method strings, each also a value of PaymentMethod, with lookups that behave
 * like PaymentMethod's.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum PaymentMethods {
    AMEX("AMEX"),
    BANCONTACT("BANCONTACT"),
    BONUS("BONUS"),
    DINERS("DINERS"),
    JCB("JCB"),
    MAESTRO("MAESTRO"),
    MASTERCARD("MASTERCARD"),
    MYONE("MYONE"),
    POSTCARD("POSTCARD"),
    VISA("VISA"),
    VPAY("VPAY");

    public final String value;

    PaymentMethods(String value) {
        this.value = value;
    }

    public static PaymentMethods withValue (String value) {
        for (PaymentMethods item: PaymentMethods.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    /**
     * Returns null for a PaymentMethod value outside this subset, such as "PAYPAL" or "INVOICE",
     * and also for null input.
     */
    public static PaymentMethods withValueIfValid (String value) {
        for (PaymentMethods item: PaymentMethods.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
