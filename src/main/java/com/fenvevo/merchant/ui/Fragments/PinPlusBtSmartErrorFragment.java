/*
 * Shows the support picture with the not-found text. Retry runs the connection attempt again
 * through the base's attemptConnection.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;

/**
 * No reader was found or connected over Bluetooth Smart; Retry tries again (a failure counts
 * towards the further help).
 */
public class PinPlusBtSmartErrorFragment extends PinPlusSetupStatusFragment {

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_support;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_bt_not_found);
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_retry;
    }

    @Override
    protected void handleRightButtonClick() {
        // Retries with the connection mode already in use instead of asking for one again.
        attemptConnection(getConnectionMode());
    }
}
