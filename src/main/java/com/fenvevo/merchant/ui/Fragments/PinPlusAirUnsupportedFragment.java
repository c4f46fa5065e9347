/*
 * Shows the support picture with the text that this phone can't run the PIN+ Air; it overrides no
 * button.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;

/**
 * The PIN+ Air needs Bluetooth Smart, which this phone lacks.
 */
public class PinPlusAirUnsupportedFragment extends PinPlusSetupStatusFragment {

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_support;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_air_unsupported);
    }
}
