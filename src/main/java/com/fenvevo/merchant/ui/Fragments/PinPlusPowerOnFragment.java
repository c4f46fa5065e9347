/*
 * The power-on step of the PIN+ cable troubleshooting shows the cable picture and the power-on
 * text. Its only added button, Retry, calls attemptConnection again with the mode that
 * getConnectionMode returns.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;

/**
 * A step of the cable troubleshooting: the reader has to be switched on.
 */
public class PinPlusPowerOnFragment extends PinPlusSetupStatusFragment {

    @Override
    protected int getStatusImageResource() {
        return R.drawable.pp_setup_scan_cable_pinplus;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_power_on);
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_retry;
    }

    @Override
    protected void handleRightButtonClick() {
        // Retries in the same connection mode instead of asking for one, so after the merchant
        // switches the reader on the same setup attempt starts over.
        attemptConnection(getConnectionMode());
    }
}
