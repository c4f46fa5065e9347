/*
 * Builds the confirm_checkout call, which reports a transaction's final status to the back end and
 * parses nothing from the reply.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the back end how a transaction ended on the SDK's side.
 */
public class rpcActionConfirmCheckout extends rpcAction {

    private final String mTransactionId;
    private final TransactionStatus mStatus;

    public rpcActionConfirmCheckout(String transactionId, TransactionStatus status) {
        super(rpcActionCheckout.CHECKOUT_API, "confirm_checkout");
        mTransactionId = transactionId;
        mStatus = status;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The status goes out as its enum constant's name, so renaming a TransactionStatus
        // constant changes what the back end receives.
        return new JSONObject().put("transaction_id", mTransactionId).put("status", mStatus.name());
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        // No field of the reply is read; a bare rpcEvent is returned.
        return new rpcEvent();
    }
}
