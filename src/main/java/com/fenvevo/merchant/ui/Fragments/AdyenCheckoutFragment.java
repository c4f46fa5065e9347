/*
 * A checkout screen whose title is null, so the base onResume leaves the activity title as it is.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Screen;

public class AdyenCheckoutFragment extends CheckoutFragment {

    public static AdyenCheckoutFragment newInstance(Screen screenData, FlowState flowState) {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
