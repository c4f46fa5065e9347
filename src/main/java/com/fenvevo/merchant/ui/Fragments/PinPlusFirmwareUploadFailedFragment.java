/*
 * Shows the support picture with the failed text; Retry asks the hosting PinPlusSetupActivity to
 * run the update again.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * The firmware update failed; Retry starts it again.
 */
public class PinPlusFirmwareUploadFailedFragment extends PinPlusSetupStatusFragment {

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_support;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_firmware_update_failed);
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_retry;
    }

    /**
     * The cast ties this fragment to PinPlusSetupActivity; hosted anywhere else, the click throws
     * ClassCastException.
     */
    @Override
    protected void handleRightButtonClick() {
        ((PinPlusSetupActivity) getActivity()).retryUpdate();
    }
}
