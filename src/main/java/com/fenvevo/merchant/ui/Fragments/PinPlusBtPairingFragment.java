/*
 * Shows the waiting picture with the pairing text while pairing runs; it adds no buttons of its
 * own.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;

/**
 * The PIN+ Air setup while the phone pairs with the reader.
 */
public class PinPlusBtPairingFragment extends PinPlusSetupStatusFragment {

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_please_wait;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_pairing);
    }
}
