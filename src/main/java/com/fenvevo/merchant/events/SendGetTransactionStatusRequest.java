/*
 * Its type alone marks the request; the directive and handler, both kept by DynamicCheckoutEvent,
 * are all it carries.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Asks the back end how the order's transaction ended.
 */
public class SendGetTransactionStatusRequest extends DynamicCheckoutEvent {

    public SendGetTransactionStatusRequest(Directive directive, RpcEventProgressHelper.RpcEventHandler handler) {
        super(directive, handler);
    }
}
