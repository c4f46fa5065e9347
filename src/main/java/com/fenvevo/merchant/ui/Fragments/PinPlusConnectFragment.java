/*
 * Keeps the base's waiting picture and only supplies the connecting text.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;

/**
 * The PIN+ setup while it connects to the reader chosen.
 */
public class PinPlusConnectFragment extends PinPlusGenericConnectFragment {

    @Override
    protected String getStatusText() {
        return getString(R.string.sumup_pp_setup_connecting);
    }
}
