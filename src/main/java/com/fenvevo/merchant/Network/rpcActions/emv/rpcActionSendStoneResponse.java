/*
 * Builds the stone_response call from a SendStoneResponseEvent. It sends the event's transaction
 * id and the acquirer library's answer under response, just as the adyen_response call does. The
 * gateway's reply becomes an EMV server response event.
 */
package com.fenvevo.merchant.Network.rpcActions.emv;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.events.SendStoneResponseEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the gateway what the acquirer's library answered for the transaction.
 */
public class rpcActionSendStoneResponse extends rpcAction {

    private final SendStoneResponseEvent mEvent;

    public rpcActionSendStoneResponse(SendStoneResponseEvent event) {
        super(rpcActionCheckout.CHECKOUT_API, "stone_response");
        mEvent = event;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The event is read here, at send time, so whatever it holds when the params are built is
        // what goes out.
        return new JSONObject().put("transaction_id", mEvent.getTransactionId()).put("response", mEvent.getResponse());
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
