// Stand-in for the merchant SDK's card-reader library: a speed negotiation's start and aim.
package com.fenvevo.readerlib.pinplus.manchester.negotiation.model;

/**
 * Where a speed negotiation starts and what it aims at: the sample rate dividers for sending (tx)
 * and receiving (rx); a smaller divider is a faster line.
 */
public class NegotiationParameters {

    final int mTxStart;
    final int mRxStart;
    final int mTxTarget;
    final int mRxTarget;

    public NegotiationParameters(int txStart, int rxStart, int txTarget, int rxTarget) {
        mTxStart = txStart;
        mRxStart = rxStart;
        mTxTarget = txTarget;
        mRxTarget = rxTarget;
    }

    public int getTxStart() {
        return mTxStart;
    }

    public int getRxStart() {
        return mRxStart;
    }

    public int getTxTarget() {
        return mTxTarget;
    }

    public int getRxTarget() {
        return mRxTarget;
    }
}
