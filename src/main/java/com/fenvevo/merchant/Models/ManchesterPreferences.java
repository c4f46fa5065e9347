/*
 * An immutable set of audio settings for the cable reader: how far the sample rate is divided for
 * receiving and for sending, and whether the voice recognition source is used. A divider of
 * DEFAULT_DIVIDER keeps the full rate.
 */
package com.fenvevo.merchant.Models;

/**
 * The audio speeds a PIN+ cable reader talks at with the Manchester coding: the dividers of the
 * sample rate for receiving and sending, and whether the voice recognition audio source is used.
 * Without a speed negotiation the dividers are 1, the full sample rate.
 */
public class ManchesterPreferences {

    public static final int DEFAULT_DIVIDER = 1;

    private final int mRxDivider;
    private final int mTxDivider;
    private final boolean mUseVoiceRec;

    public ManchesterPreferences(int rxDivider, int txDivider, boolean useVoiceRec) {
        mRxDivider = rxDivider;
        mTxDivider = txDivider;
        mUseVoiceRec = useVoiceRec;
    }

    public int getRxDivider() {
        return mRxDivider;
    }

    public int getTxDivider() {
        return mTxDivider;
    }

    public boolean isUseVoiceRec() {
        return mUseVoiceRec;
    }
}
