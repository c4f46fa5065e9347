/*
 * Builds the gateway call that cancels the acquirer payment of the order in progress, and reads
 * the answer as a card-payment response.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels the Stone acquirer's payment of the order's transaction on the gateway.
 */
public class rpcActionTxGwCancelStoneCheckoutRequest extends rpcAction {


    public rpcActionTxGwCancelStoneCheckoutRequest() {
        super(rpcActionCheckout.CHECKOUT_API, "cancel_stone");
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The id comes from the shared OrderModel when the call is sent, not when the action is
        // built, so it names whatever transaction the order holds at that moment.
        return new JSONObject().put("transaction_id", OrderModel.Instance().getTransactionId());
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
