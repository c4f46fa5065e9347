/*
 * Final setup status: the success picture, the connected text filled in with the firmware version
 * from the arguments, and Done, which tells the hosting PinPlusSetupActivity that the setup
 * succeeded.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * The reader is connected: its firmware version (argument "firmware_version"), and Done to end
 * the setup.
 */
public class PinPlusConnectionSuccessFragment extends PinPlusSetupStatusFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden here so that Done is how the setup ends.
        setShowCloseButton(false);
    }

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_success;
    }

    @Override
    protected String getStatusText() {
        // Throws when the fragment was made without arguments, since getArguments() is then null.
        return getString(R.string.sumup_pp_setup_connected, getArguments().getString("firmware_version"));
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_done;
    }

    @Override
    protected void handleRightButtonClick() {
        ((PinPlusSetupActivity) getActivity()).onSetupSuccessful();
    }
}
