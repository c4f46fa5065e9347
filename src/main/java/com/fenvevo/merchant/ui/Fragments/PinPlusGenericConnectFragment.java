/*
 * Builds its instruction view from createStatusView with a picture and a text that subclasses
 * supply.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.view.View;
import android.view.ViewGroup;

import com.fenvevo.merchant.R;

/**
 * The PIN+ setup while it connects to the reader: a picture and a text, no buttons and no close
 * button (the back key leaves).
 */
public abstract class PinPlusGenericConnectFragment extends SetupFragment {

    @Override
    protected View createInstructionView(ViewGroup container) {
        return createStatusView(container, getStatusImageResource(), getStatusText());
    }

    /**
     * Subclasses that don't override this keep the waiting picture, as PinPlusConnectFragment
     * does.
     */
    protected int getStatusImageResource() {
        return R.drawable.sumup_setup_please_wait;
    }

    protected abstract String getStatusText();
}
