/*
 * Adds no fields to DynamicCheckoutEvent: the event's type is itself the request, and the
 * directive and answer handler go straight to the base.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Asks the back end to cancel the order's checkout.
 */
public class SendCancelCheckoutRequest extends DynamicCheckoutEvent {

    public SendCancelCheckoutRequest(Directive directive, RpcEventProgressHelper.RpcEventHandler handler) {
        super(directive, handler);
    }
}
