/*
 * Bus request that adds the transaction id and final status to the directive and answer handler
 * kept by DynamicCheckoutEvent; the added fields are fixed, while setDirective can still replace
 * the inherited directive.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Tells the back end how a transaction ended on the SDK's side.
 */
public class ConfirmCheckoutRequestEvent extends DynamicCheckoutEvent {

    private final String mTransactionId;
    private final TransactionStatus mStatus;

    public ConfirmCheckoutRequestEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler,
                                       String transactionId, TransactionStatus status) {
        super(directive, handler);
        mTransactionId = transactionId;
        mStatus = status;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }
}
