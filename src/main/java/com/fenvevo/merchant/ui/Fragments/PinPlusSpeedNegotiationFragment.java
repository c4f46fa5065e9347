/*
 * The wait screen of the PIN+ setup while the cable's speed is negotiated. The expected duration,
 * stored in the arguments by newInstance, is filled into the status text, and a please-wait
 * picture is shown above it.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.R;

/**
 * The PIN+ setup while it finds the cable's fastest speed, which takes about the given minutes
 * (argument "duration_minutes"). The back key asks whether to stop.
 */
public class PinPlusSpeedNegotiationFragment extends PinPlusSetupStatusFragment {

    private static final String ARG_DURATION_MINUTES = "duration_minutes";

    /**
     * The only way to create this step with its duration. The no-argument constructor alone leaves
     * getArguments() null, and getStatusText would then fail.
     */
    public static PinPlusSpeedNegotiationFragment newInstance(int durationMinutes) {
        Bundle args = new Bundle();
        args.putInt(ARG_DURATION_MINUTES, durationMinutes);
        PinPlusSpeedNegotiationFragment fragment = new PinPlusSpeedNegotiationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_please_wait;
    }

    @Override
    protected String getStatusText() {
        // The minutes are the string's format argument; for example, newInstance(3) yields the
        // negotiation text with 3 filled in.
        return getString(R.string.sumup_pp_setup_speed_negotiation, getArguments().getInt(ARG_DURATION_MINUTES));
    }
}
