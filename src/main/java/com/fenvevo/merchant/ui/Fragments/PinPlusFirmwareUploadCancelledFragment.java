/*
 * Shows the support picture with the cancelled text; Retry asks the hosting PinPlusSetupActivity
 * to start the update again.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * The firmware update was cancelled; Retry starts it again.
 */
public class PinPlusFirmwareUploadCancelledFragment extends PinPlusSetupStatusFragment {

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_support;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_firmware_update_cancelled);
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_retry;
    }

    /**
     * Casts the host, so this fragment works only inside PinPlusSetupActivity; any other activity
     * throws ClassCastException.
     */
    @Override
    protected void handleRightButtonClick() {
        ((PinPlusSetupActivity) getActivity()).retryUpdate();
    }
}
