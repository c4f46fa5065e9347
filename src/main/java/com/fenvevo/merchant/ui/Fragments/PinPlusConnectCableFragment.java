/*
 * Replaces the base's waiting picture with the cable picture and supplies the cable text;
 * otherwise it behaves as PinPlusGenericConnectFragment.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;

/**
 * The PIN+ setup by cable while it looks for the reader on the audio jack.
 */
public class PinPlusConnectCableFragment extends PinPlusGenericConnectFragment {

    @Override
    protected int getStatusImageResource() {
        return R.drawable.pp_setup_scan_cable_pinplus;
    }

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_connect_cable);
    }
}
