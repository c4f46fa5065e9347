/*
 * Pairs the transaction id with the Params that carry the signature, and passes the handler to
 * PaymentEvent. The class stores both values as given and never reads the signature key itself.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Params;

/**
 * Hands the gateway the cardholder's signature (Params.Key.SIGNATURE) for the transaction.
 */
public class SendSignatureEvent extends PaymentEvent {

    private final String mTransactionId;
    private final Params mParams;

    public SendSignatureEvent(RpcEventProgressHelper.RpcEventHandler handler, String transactionId, Params params) {
        super(handler);
        mTransactionId = transactionId;
        mParams = params;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public Params getParams() {
        return mParams;
    }
}
