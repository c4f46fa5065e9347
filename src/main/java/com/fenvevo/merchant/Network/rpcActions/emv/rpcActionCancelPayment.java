/*
 * Builds the cancel_payment call: the transaction id, the cancel reason's name and the reader's
 * last answers. The answers are encoded by the toJson helper of rpcActionReaderResponses, so both
 * calls send them in the same form. The reply is read as an EMV server response event.
 */
package com.fenvevo.merchant.Network.rpcActions.emv;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.readerlib.model.ReaderResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels a card payment on the gateway, with the reason and the reader's last answers.
 */
public class rpcActionCancelPayment extends rpcAction {

    private final String mTransactionId;
    private final EmvCancelReason mReason;
    private final List<ReaderResponse> mResponses;

    public rpcActionCancelPayment(String transactionId, EmvCancelReason reason, List<ReaderResponse> responses) {
        super(rpcActionCheckout.CHECKOUT_API, "cancel_payment");
        mTransactionId = transactionId;
        mReason = reason;
        mResponses = responses;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // mReason must be non-null, because getName() is called on it. A null response list still
        // yields an empty responses array, because toJson checks for null.
        return new JSONObject().put("transaction_id", mTransactionId).put("reason", mReason.getName())
                .put("responses", rpcActionReaderResponses.toJson(mResponses));
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
