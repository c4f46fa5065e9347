/*
 * Carries what cancelling a card payment needs: the transaction it ends, the reason, and the
 * reader's answers so far. The handler is passed up to PaymentEvent. Values are stored without
 * checks, and the list reference is kept as given, so later changes by the caller show through.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.readerlib.model.ReaderResponse;

import java.util.List;

/**
 * Cancels the card payment on the gateway, with the reason and the reader's last answers.
 */
public class SendCancelPaymentEvent extends PaymentEvent {

    private final String mTransactionId;
    private final EmvCancelReason mReason;
    private final List<ReaderResponse> mReaderResponses;

    public SendCancelPaymentEvent(RpcEventProgressHelper.RpcEventHandler handler, String transactionId,
                                  EmvCancelReason reason, List<ReaderResponse> readerResponses) {
        super(handler);
        mTransactionId = transactionId;
        mReason = reason;
        mReaderResponses = readerResponses;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public EmvCancelReason getReason() {
        return mReason;
    }

    public List<ReaderResponse> getReaderResponses() {
        return mReaderResponses;
    }
}
