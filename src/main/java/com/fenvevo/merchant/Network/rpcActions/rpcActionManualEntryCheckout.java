/*
 * Builds the gateway call for a card number entered by hand: the checkout's transaction id and the
 * encrypted number go out as parameters, and the gateway's answer is read as a card-payment
 * response that says what the payment does next.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a checkout on the gateway with a card number typed in (encrypted).
 */
public class rpcActionManualEntryCheckout extends rpcAction {

    private final String mEncryptedPan;
    private final CheckoutResponseData mData;

    /**
     * data must not be null: getParams reads its transaction id when the call is sent, not here.
     */
    public rpcActionManualEntryCheckout(String encryptedPan, CheckoutResponseData data) {
        super(rpcActionCheckout.CHECKOUT_API, "manual_entry");
        mEncryptedPan = encryptedPan;
        mData = data;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The number goes out exactly as it was given; no encryption happens here. Example:
        // {"transaction_id": "<id>", "encrypted_pan": "<ciphertext>"}.
        return new JSONObject().put("transaction_id", mData.getTransactionId()).put("encrypted_pan", mEncryptedPan);
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
