/*
 * Adds the checkout response to the directive and handler held by DynamicCheckoutEvent. Its fields
 * match SendTxGwStoneStartRequestEvent one for one, so only the event's class tells the two
 * acquirers' starts apart.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Starts the Adyen acquirer's payment on the gateway for the checkout.
 */
public class SendTxGwAdyenStartRequestEvent extends DynamicCheckoutEvent {

    private final CheckoutResponseData mCheckoutResponseData;

    public SendTxGwAdyenStartRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler,
            CheckoutResponseData checkoutResponseData) {
        super(directive, handler);
        mCheckoutResponseData = checkoutResponseData;
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }
}
