/*
 * Builds the signature call: the transaction id plus the cardholder's signature as a JSON object.
 * The reply goes through the same EMV server response event as the other EMV steps, so callers
 * handle it the same way.
 */
package com.fenvevo.merchant.Network.rpcActions.emv;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the gateway the cardholder's signature for the transaction.
 */
public class rpcActionSendSignature extends rpcAction {

    private final String mTransactionId;
    private final JSONObject mSignature;

    public rpcActionSendSignature(String transactionId, JSONObject signature) {
        super(rpcActionCheckout.CHECKOUT_API, "signature");
        mTransactionId = transactionId;
        mSignature = signature;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The signature is nested as given; if it is null, org.json's put leaves the signature key
        // out entirely.
        return new JSONObject().put("transaction_id", mTransactionId).put("signature", mSignature);
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
