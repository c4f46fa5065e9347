/*
 * Base for payment requests. It holds only the final answer handler, which subclasses pass up
 * through the protected constructor while adding their own request data.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

/**
 * A step of a card payment asked over the bus (PaymentController), with the handler of the
 * gateway's answer.
 */
public abstract class PaymentEvent {

    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    protected PaymentEvent(RpcEventProgressHelper.RpcEventHandler handler) {
        mHandler = handler;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
