/*
 * Shows the support picture with the location text. Settings opens the system's location settings,
 * and Retry runs the connection attempt again in the current mode.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.content.Intent;
import android.provider.Settings;

import com.fenvevo.merchant.R;

/**
 * Scanning for Bluetooth Smart readers needs the location services, which are off: Settings opens
 * the system's location settings, Retry scans again.
 */
public class PinPlusNoLocationFragment extends PinPlusSetupStatusFragment {

    @Override
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_support;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_location_disabled);
    }

    @Override
    protected int getLeftButtonText() {
        return R.string.sumup_btn_settings;
    }

    @Override
    protected void handleLeftButtonClick() {
        // Opens the system screen on top without ending this one, so when the merchant comes back,
        // this screen is there to tap Retry.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_btn_retry;
    }

    @Override
    protected void handleRightButtonClick() {
        attemptConnection(getConnectionMode());
    }
}
