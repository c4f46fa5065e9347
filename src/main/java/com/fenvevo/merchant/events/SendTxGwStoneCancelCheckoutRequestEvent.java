/*
 * Has no fields of its own; the directive and handler passed to DynamicCheckoutEvent are all it
 * carries, and its type names the request.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Cancels the Stone acquirer's payment on the gateway.
 */
public class SendTxGwStoneCancelCheckoutRequestEvent extends DynamicCheckoutEvent {

    public SendTxGwStoneCancelCheckoutRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler) {
        super(directive, handler);
    }
}
