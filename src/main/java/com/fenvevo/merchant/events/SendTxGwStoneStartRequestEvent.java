/*
 * Adds the checkout response to the directive and handler held by DynamicCheckoutEvent. Its shape
 * matches SendTxGwAdyenStartRequestEvent, so the event's class is what separates a Stone start
 * from an Adyen one.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Starts the Stone acquirer's payment on the gateway for the checkout.
 */
public class SendTxGwStoneStartRequestEvent extends DynamicCheckoutEvent {

    private final CheckoutResponseData mCheckoutResponseData;

    public SendTxGwStoneStartRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler,
            CheckoutResponseData checkoutResponseData) {
        super(directive, handler);
        mCheckoutResponseData = checkoutResponseData;
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }
}
