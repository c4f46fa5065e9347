/*
 * Builds the cancel_checkout call for one transaction and reads the reply as a checkout event.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels the checkout of a transaction on the back end.
 */
public class rpcActionCancelCheckout extends rpcAction {

    /**
     * This id is an int, unlike the String ids of the other checkout calls, so it goes out as a
     * JSON number.
     */
    private final int mTransactionId;

    public rpcActionCancelCheckout(int transactionId) {
        super(rpcActionCheckout.CHECKOUT_API, "cancel_checkout");
        mTransactionId = transactionId;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        return new JSONObject().put("transaction_id", mTransactionId);
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        // The reply is read as rpcEventCheckout, the same event the checkout call produces.
        return new rpcEventCheckout(response);
    }
}
