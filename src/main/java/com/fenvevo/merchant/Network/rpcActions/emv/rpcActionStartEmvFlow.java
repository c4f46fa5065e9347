/*
 * Builds the start_emv_flow call, which opens a card's EMV exchange with the gateway. It sends the
 * transaction id taken from the checkout's response data and the reader's first answer as Base64.
 * The reply becomes the EMV server response event that later steps also produce.
 */
package com.fenvevo.merchant.Network.rpcActions.emv;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ReaderResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a card's EMV dialogue with the gateway: the reader's first answer for the card, for the
 * checkout's transaction.
 */
public class rpcActionStartEmvFlow extends rpcAction {

    private final CheckoutResponseData mData;
    private final ReaderResponse mReaderResponse;
    private final CardReaderDeviceInfo mDeviceInfo;

    public rpcActionStartEmvFlow(CheckoutResponseData data, ReaderResponse readerResponse, CardReaderDeviceInfo deviceInfo) {
        super(rpcActionCheckout.CHECKOUT_API, "start_emv_flow");
        mData = data;
        mReaderResponse = readerResponse;
        mDeviceInfo = deviceInfo;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // mData and mReaderResponse must both be non-null when getParams runs, since a method is
        // called on each.
        return new JSONObject().put("transaction_id", mData.getTransactionId())
                .put("reader_response", mReaderResponse.getBase64String());
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        // The same event type is used for every EMV step, so the first reply is handled like the
        // later ones.
        return new rpcEventEmvServerResponse(response);
    }
}
