/*
 * Carries the transaction id from the back end's checkout answer. The field has no setter and is
 * filled from outside the class.
 */
package com.fenvevo.merchant.Models;

/**
 * What the back end answered to a checkout for the payment's next steps on the gateway: the
 * transaction it opened.
 */
public class CheckoutResponseData {

    String mTransactionId;

    public String getTransactionId() {
        return mTransactionId;
    }
}
