/*
 * Base for checkout requests. The handler is final but the directive can change, so whoever
 * processes the event can fill in or replace where the call goes after the event is posted.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * A checkout call asked over the bus (CheckoutFlowController): the directive that says where it
 * goes, when not the call's own API, and the handler of its answer.
 */
public abstract class DynamicCheckoutEvent {

    /**
     * Left non-final so that setDirective can swap it after construction.
     */
    private Directive mDirective;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    protected DynamicCheckoutEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler) {
        mDirective = directive;
        mHandler = handler;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public void setDirective(Directive directive) {
        mDirective = directive;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
