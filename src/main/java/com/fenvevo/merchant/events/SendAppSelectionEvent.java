/*
 * Payment request over the bus carrying the transaction id and a map of reader parameters for the
 * chosen application; the map is kept by reference, so the caller's later changes show through
 * getReaderParams.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

import java.util.Map;

/**
 * Hands the gateway the card application the cardholder chose.
 */
public class SendAppSelectionEvent extends PaymentEvent {

    private final String mTransactionId;
    private final Map<String, Object> mReaderParams;

    public SendAppSelectionEvent(RpcEventProgressHelper.RpcEventHandler handler, String transactionId,
                                 Map<String, Object> readerParams) {
        super(handler);
        mTransactionId = transactionId;
        mReaderParams = readerParams;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public Map<String, Object> getReaderParams() {
        return mReaderParams;
    }
}
