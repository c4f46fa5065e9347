/*
 * Base of the setup steps that show only a picture and a text. Its subclasses supply the image
 * resource and the string, and createStatusView from SetupFragment lays them out as the
 * instruction view.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.view.View;
import android.view.ViewGroup;

/**
 * A step of the PIN+ setup that shows how things stand: a picture and a text.
 */
public abstract class PinPlusSetupStatusFragment extends PinPlusSetupFragment {

    @Override
    protected View createInstructionView(ViewGroup container) {
        return createStatusView(container, getStatusImageResource(), getStatusText());
    }

    protected abstract int getStatusImageResource();

    protected abstract String getStatusText();
}
