/*
 * Carries the card number as an already encrypted String, together with the checkout response it
 * pays, plus the directive and handler held by DynamicCheckoutEvent.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Pays the checkout with a card number typed in, encrypted for the gateway.
 */
public class SendManualEntryRequestEvent extends DynamicCheckoutEvent {

    /**
     * Stored and returned unchanged; no encryption or decryption happens in this class.
     */
    private final String mEncryptedPan;
    private final CheckoutResponseData mCheckoutResponseData;

    public SendManualEntryRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler,
                                       String encryptedPan, CheckoutResponseData checkoutResponseData) {
        super(directive, handler);
        mEncryptedPan = encryptedPan;
        mCheckoutResponseData = checkoutResponseData;
    }

    public String getEncryptedPan() {
        return mEncryptedPan;
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }
}
