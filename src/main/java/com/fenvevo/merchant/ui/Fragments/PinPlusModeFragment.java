/*
 * Picks the picture and text for the current connection mode, and Continue starts a connection
 * attempt in that same mode.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.readerlib.model.ConnectionMode;

/**
 * How the PIN+ is connected in the mode chosen (by cable, or over Bluetooth Smart); Continue
 * connects.
 */
public class PinPlusModeFragment extends PinPlusSetupStatusFragment {

    @Override
    protected int getStatusImageResource() {
        // Any mode other than ConnectionMode.CABLE gets the Bluetooth picture and text, here and
        // in getStatusText.
        return getConnectionMode() == ConnectionMode.CABLE ? R.drawable.pp_setup_scan_cable_pinplus : R.drawable.pp_setup_scan_result_front;
    }

    @Override
    protected String getStatusText() {
        return getString(getConnectionMode() == ConnectionMode.CABLE ? R.string.sumup_pp_setup_mode_cable : R.string.sumup_pp_setup_mode_bluetooth);
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_continue;
    }

    @Override
    protected void handleRightButtonClick() {
        attemptConnection(getConnectionMode());
    }
}
