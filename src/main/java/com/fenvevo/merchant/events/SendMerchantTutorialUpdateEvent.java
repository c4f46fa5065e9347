/*
 * Adds only the tutorial update's Params to the directive and handler that DynamicCheckoutEvent
 * keeps. The params object is stored as given, so the caller's later changes to it show through.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;

/**
 * Tells the back end how far the merchant got in a tutorial of the checkout.
 */
public class SendMerchantTutorialUpdateEvent extends DynamicCheckoutEvent {

    private final Params mParams;

    public SendMerchantTutorialUpdateEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler, Params params) {
        super(directive, handler);
        mParams = params;
    }

    public Params getParams() {
        return mParams;
    }
}
