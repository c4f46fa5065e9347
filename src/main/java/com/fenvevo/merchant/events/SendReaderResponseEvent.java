/*
 * Holds either the reader's answers or a forced processing result for a transaction, never both:
 * each public constructor passes null for the other field into the private one. Receivers tell
 * which case they have by checking which getter returns non-null.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.readerlib.model.ReaderResponse;

import java.util.List;

/**
 * Hands the gateway the reader's answers to its last messages, or, when the reader could not
 * answer, the result the SDK forces for the step.
 */
public class SendReaderResponseEvent extends PaymentEvent {

    private final String mTransactionId;
    private final List<ReaderResponse> mReaderResponses;
    /**
     * Boxed so that null can mean no forced result, which is always the case when the event was
     * built from reader responses.
     */
    private final Integer mProcessingResult;

    public SendReaderResponseEvent(RpcEventProgressHelper.RpcEventHandler handler, String transactionId,
                                   List<ReaderResponse> readerResponses) {
        this(handler, transactionId, readerResponses, null);
    }

    /**
     * A call with a bare null third argument is ambiguous between this overload and the list one
     * and will not compile; cast the null to pick one.
     */
    public SendReaderResponseEvent(RpcEventProgressHelper.RpcEventHandler handler, String transactionId,
                                   Integer processingResult) {
        this(handler, transactionId, null, processingResult);
    }

    private SendReaderResponseEvent(RpcEventProgressHelper.RpcEventHandler handler, String transactionId,
                                    List<ReaderResponse> readerResponses, Integer processingResult) {
        super(handler);
        mTransactionId = transactionId;
        mReaderResponses = readerResponses;
        mProcessingResult = processingResult;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public List<ReaderResponse> getReaderResponses() {
        return mReaderResponses;
    }

    public Integer getProcessingResult() {
        return mProcessingResult;
    }

    @Override
    public String toString() {
        // Prints null for whichever value the constructor left unset, e.g. id abc with forced
        // result 3 gives SendReaderResponseEvent{abc, null, 3}.
        return "SendReaderResponseEvent{" + mTransactionId + ", " + mReaderResponses + ", " + mProcessingResult + "}";
    }
}
