/*
 * Sends the gateway the card that an ecom reader read, so the checkout's transaction can start,
 * and turns the gateway's answer into an EMV server response event. The constructor fixes the API
 * and the method name. getParams puts the checkout's transaction id, the reader type and the
 * card's number, holder and expiry month and year into one JSON object.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.readerlib.Devices.CardReaderDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the gateway the card that an ecom reader read, for the checkout's transaction.
 */
public class rpcActionTxGwStartEcomCheckout extends rpcAction {

    private final CheckoutResponseData mData;
    private final CardReaderDevice.DeviceType mReaderType;
    private final CardReaderDevice.CardInfo mCardInfo;

    public rpcActionTxGwStartEcomCheckout(CheckoutResponseData data, CardReaderDevice.DeviceType readerType,
                                          CardReaderDevice.CardInfo cardInfo) {
        super(rpcActionCheckout.CHECKOUT_API, "start_ecom");
        mData = data;
        mReaderType = readerType;
        mCardInfo = cardInfo;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The reader type is sent as its enum constant's name, so renaming a constant changes what
        // the gateway receives.
        return new JSONObject().put("transaction_id", mData.getTransactionId()).put("reader_type", mReaderType.name())
                .put("card", new JSONObject().put("number", mCardInfo.getCard()).put("holder", mCardInfo.getHolder())
                        .put("expiry_month", mCardInfo.getMonth()).put("expiry_year", mCardInfo.getYear()));
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
