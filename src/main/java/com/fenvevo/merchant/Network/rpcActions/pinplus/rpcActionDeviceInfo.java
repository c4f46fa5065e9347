/*
 * Builds the device_info call for a PIN+ reader: the checkout's transaction id and the reader's
 * device-information answer. It sits on the checkout API beside the EMV steps and reads the reply
 * as an EMV server response event.
 */
package com.fenvevo.merchant.Network.rpcActions.pinplus;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.readerlib.model.ReaderResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the gateway the PIN+ reader's device information for the checkout's transaction.
 */
public class rpcActionDeviceInfo extends rpcAction {

    private final CheckoutResponseData mData;
    private final ReaderResponse mReaderResponse;

    public rpcActionDeviceInfo(CheckoutResponseData data, ReaderResponse readerResponse) {
        super(rpcActionCheckout.CHECKOUT_API, "device_info");
        mData = data;
        mReaderResponse = readerResponse;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The device information travels as the reader's raw answer, Base64-encoded, not as
        // separate fields; both fields must be set before sending.
        return new JSONObject().put("transaction_id", mData.getTransactionId()).put("device_info", mReaderResponse.getBase64String());
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
