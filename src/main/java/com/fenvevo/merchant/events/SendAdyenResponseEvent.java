/*
 * Payment request over the bus carrying the transaction id and the acquirer library's response
 * string, kept unparsed, along with the answer handler held by PaymentEvent.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

/**
 * Hands the gateway what the Adyen acquirer's library answered for the transaction.
 */
public class SendAdyenResponseEvent extends PaymentEvent {

    private final String mTransactionId;
    private final String mResponse;

    public SendAdyenResponseEvent(RpcEventProgressHelper.RpcEventHandler handler, String transactionId, String response) {
        super(handler);
        mTransactionId = transactionId;
        mResponse = response;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getResponse() {
        return mResponse;
    }
}
