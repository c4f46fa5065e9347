// Stand-in for the merchant SDK's card-reader library: a speed negotiation's reached speed.
package com.fenvevo.readerlib.pinplus.manchester.negotiation.model;

import com.fenvevo.readerlib.model.ReaderParameters;

/**
 * The speed a negotiation has reached: the dividers the reader last answered at, with the
 * parameters of the line.
 */
public class SpeedNegotiationInfo {

    private final int mTxDivider;
    private final int mRxDivider;
    private final ReaderParameters mParameters;

    public SpeedNegotiationInfo(int txDivider, int rxDivider, ReaderParameters parameters) {
        mTxDivider = txDivider;
        mRxDivider = rxDivider;
        mParameters = parameters;
    }

    public int getTxDivider() {
        return mTxDivider;
    }

    public int getRxDivider() {
        return mRxDivider;
    }

    public ReaderParameters getParameters() {
        return mParameters;
    }
}
