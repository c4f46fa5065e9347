/*
 * Builds the get_transaction_status call, which looks a transaction up by the client's own id
 * instead of the back end's.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the back end how the order's transaction (by the order's client transaction id) ended.
 */
public class rpcActionGetTransactionStatus extends rpcAction {

    private final String mClientUniqueTransactionId;

    public rpcActionGetTransactionStatus(String clientUniqueTransactionId) {
        super(rpcActionCheckout.CHECKOUT_API, "get_transaction_status");
        mClientUniqueTransactionId = clientUniqueTransactionId;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The back end gets this id under client_transaction_id, not transaction_id like the other
        // checkout calls.
        return new JSONObject().put("client_transaction_id", mClientUniqueTransactionId);
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        // The reply is read as rpcEventCheckout, the event the checkout call itself produces.
        return new rpcEventCheckout(response);
    }
}
