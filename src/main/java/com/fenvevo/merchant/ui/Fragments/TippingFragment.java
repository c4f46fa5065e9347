/*
 * Collects a tip on an information screen that shows an input field. When its button is pressed,
 * the typed text becomes an amount, which is stored on the shared order and announced on the event
 * bus. The checkout activity's tip bar is then refreshed, and the parent class handles the button.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.events.OrderUpdatedEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.util.BigDecimalUtils;

import java.math.BigDecimal;

/**
 * Takes the customer's tip, which comes on top of the order's total, before the checkout goes on.
 */
public class TippingFragment extends InformationFragment {

    public static TippingFragment newInstance(Screen screenData) {
        return withScreen(new TippingFragment(), screenData);
    }

    @Override
    protected boolean hasInput() {
        return true;
    }

    @Override
    protected void onButton(ButtonData button) {
        // getBigDecimal returns null for text that is not a number, and that null is passed to
        // setTip as it is.
        BigDecimal tip = BigDecimalUtils.getBigDecimal(getInput());
        OrderModel.Instance().setTip(tip);
        CoreState.getBus().post(new OrderUpdatedEvent());
        // The tip bar is refreshed only when the host is the checkout activity; other hosts still
        // get the stored tip and the bus event.
        if (getActivity() instanceof CheckoutAPIDrivenPageActivity) {
            ((CheckoutAPIDrivenPageActivity) getActivity()).updateTipBar(true);
        }
        super.onButton(button);
    }
}
