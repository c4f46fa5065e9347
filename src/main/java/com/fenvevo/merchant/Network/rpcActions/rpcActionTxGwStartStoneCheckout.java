/*
 * Builds the gateway call that starts this acquirer's payment for a checkout's transaction,
 * sending only the transaction id, and reads the answer as a card-payment response.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the Stone acquirer's payment on the gateway for the checkout's transaction.
 */
public class rpcActionTxGwStartStoneCheckout extends rpcAction {

    private final CheckoutResponseData mData;

    /**
     * data must not be null; its transaction id is read only when getParams runs on the sending
     * thread.
     */
    public rpcActionTxGwStartStoneCheckout(CheckoutResponseData data) {
        super(rpcActionCheckout.CHECKOUT_API, "start_stone");
        mData = data;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // Example: {"transaction_id": "<id>"}.
        return new JSONObject().put("transaction_id", mData.getTransactionId());
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
