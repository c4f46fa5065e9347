/*
 * Adds the receipt's Params to the directive and handler kept by DynamicCheckoutEvent. The params
 * are stored as given and read back through getParams.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;

/**
 * Asks the back end to send the receipt of a transaction (its code) to the customer's e-mail
 * address and phone.
 */
public class SendRequestReceiptEvent extends DynamicCheckoutEvent {

    private final Params mParams;

    public SendRequestReceiptEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler, Params params) {
        super(directive, handler);
        mParams = params;
    }

    public Params getParams() {
        return mParams;
    }
}
