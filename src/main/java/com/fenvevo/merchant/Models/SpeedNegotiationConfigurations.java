/*
 * Data from the speed configuration file for the cable reader. Per phone model it holds a list of
 * filters, each naming a configuration by key, plus the configurations themselves with start and
 * target dividers and the audio source flag. The classes only hold this data and test an Android
 * version against a filter's bounds; they select no configuration themselves.
 */
package com.fenvevo.merchant.Models;

import java.util.List;
import java.util.Map;

/**
 * The speed negotiations for the PIN+ cable reader by phone model (the speed configuration file):
 * per model a list of filters by Android version, each naming one of the configurations; the
 * configuration "default" serves the other phones.
 */
public class SpeedNegotiationConfigurations {

    /**
     * Keyed by phone model. The values of a filter's config are keys into mConfigurations.
     */
    Map<String, List<Filter>> mDevices;
    Map<String, Configuration> mConfigurations;

    public Map<String, List<Filter>> getDevices() {
        return mDevices;
    }

    public Map<String, Configuration> getConfigurations() {
        return mConfigurations;
    }

    /** The configuration for the Android versions from ge up to le (either may be left open). */
    public static class Filter {

        String mConfig;
        Integer mLe;
        Integer mGe;

        public String getConfig() {
            return mConfig;
        }

        /**
         * Bounds are inclusive and a missing bound always matches. With ge 21 and no le, API 21
         * and API 30 pass both checks and API 19 fails matchesGe.
         */
        public boolean matchesLe(int sdkInt) {
            return mLe == null || sdkInt <= mLe;
        }

        public boolean matchesGe(int sdkInt) {
            return mGe == null || sdkInt >= mGe;
        }
    }

    /** Where the negotiation starts and what it aims at (the dividers), and the audio source. */
    public static class Configuration {

        /**
         * Left at 0 when absent, since they are primitives.
         */
        int mTxStart;
        int mRxStart;
        int mTxTarget;
        int mRxTarget;
        boolean mUseVoiceRec;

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

        public boolean getUseVoiceRec() {
            return mUseVoiceRec;
        }
    }
}
