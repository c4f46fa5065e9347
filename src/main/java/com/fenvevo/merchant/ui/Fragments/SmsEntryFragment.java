/*
 * An information step from the server-driven screens with a text input. When its button is
 * pressed, the input is stored as the customer's phone on the order, and then the button's usual
 * handling continues.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Screen;

/**
 * Takes the customer's phone number (for the payment's SMS) before the checkout goes on; it stays
 * on the order.
 */
public class SmsEntryFragment extends InformationFragment {

    public static SmsEntryFragment newInstance(Screen screenData) {
        return withScreen(new SmsEntryFragment(), screenData);
    }

    @Override
    protected boolean hasInput() {
        return true;
    }

    @Override
    protected void onButton(ButtonData button) {
        // Stored before super.onButton, so whatever the button leads to already finds the phone on
        // OrderModel; empty input is stored as it is.
        OrderModel.Instance().setCustomerPhone(getInput());
        super.onButton(button);
    }
}
