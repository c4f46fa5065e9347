/*
 * Maps 22 payment-method strings to PaymentMethod constants and back through value. It is a
 * separate type from PaymentMethods and WalletPaymentMethods, even where constant names coincide,
 * so converting between them means passing value to the other type's lookup.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum PaymentMethod {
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
    VISA("VISA"),
    VPAY("VPAY");

    public final String value;

    PaymentMethod (String value) {
        this.value = value;
    }

    /**
     * Case-sensitive scan. "PAYPAL" succeeds here though PaymentMethods.withValue rejects it, and
     * "TWINT" throws here though WalletPaymentMethods accepts it.
     */
    public static PaymentMethod withValue (String value) {
        for (PaymentMethod item : PaymentMethod.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    public static PaymentMethod withValueIfValid (String value) {
        for (PaymentMethod item : PaymentMethod.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
