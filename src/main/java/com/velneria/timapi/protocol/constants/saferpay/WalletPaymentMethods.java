/*
 * Maps 23 payment-method strings to WalletPaymentMethods constants and back through value. The set
 * is PaymentMethod's 22 values plus TWINT, so every PaymentMethod value converts here through
 * withValue, and the reverse conversion fails only for TWINT.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum WalletPaymentMethods {
    AMEX("AMEX"),
    BANCONTACT("BANCONTACT"),
    BONUS("BONUS"),
    DINERS("DINERS"),
    DIRECTDEBIT("DIRECTDEBIT"),
    EPRZELEWY("EPRZELEWY"),
    EPS("EPS"),
    GIROPAY("GIROPAY"),
    IDEAL("IDEAL"),
    INVOICE("INVOICE"),
    JCB("JCB"),
    MAESTRO("MAESTRO"),
    MASTERCARD("MASTERCARD"),
    MYONE("MYONE"),
    PAYPAL("PAYPAL"),
    PAYDIREKT("PAYDIREKT"),
    POSTCARD("POSTCARD"),
    POSTFINANCE("POSTFINANCE"),
    SAFERPAYTEST("SAFERPAYTEST"),
    SOFORT("SOFORT"),
    /**
     * The one value absent from PaymentMethod; PaymentMethod.withValue("TWINT") throws.
     */
    TWINT("TWINT"),
    VISA("VISA"),
    VPAY("VPAY");

    public final String value;

    WalletPaymentMethods (String value) {
        this.value = value;
    }

    public static WalletPaymentMethods withValue (String value) {
        for (WalletPaymentMethods item : WalletPaymentMethods.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    /**
     * Linear, case-sensitive scan that returns null both for unknown strings and for null.
     */
    public static WalletPaymentMethods withValueIfValid (String value) {
        for (WalletPaymentMethods item : WalletPaymentMethods.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
