/*
 * Builds the checkout_flow call, whose params are only the amounts, currency and title of the
 * shared order instance.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the back end for the screens of a new checkout of the order.
 */
public class rpcActionCheckoutFlow extends rpcAction {


    public rpcActionCheckoutFlow() {
        super(rpcActionCheckout.CHECKOUT_API, "checkout_flow");
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // OrderModel.Instance() is read at each getParams call, not at construction, so the
        // order's state at sending time goes out.
        return rpcActionCheckout.orderParams(OrderModel.Instance());
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventCheckout(response);
    }
}
