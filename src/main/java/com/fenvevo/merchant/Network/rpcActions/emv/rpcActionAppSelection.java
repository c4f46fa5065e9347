/*
 * Builds the app_selection call on the checkout API: the transaction id, plus the map describing
 * the application the cardholder chose. Like the other EMV steps, it reads the gateway's reply as
 * an rpcEventEmvServerResponse.
 */
package com.fenvevo.merchant.Network.rpcActions.emv;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the gateway the card application the cardholder chose.
 */
public class rpcActionAppSelection extends rpcAction {

    private final String mTransactionId;
    private final Map<String, Object> mSelectedApp;

    public rpcActionAppSelection(String transactionId, Map<String, Object> selectedApp) {
        // Every EMV action targets CHECKOUT_API; only the method name tells the steps apart on the
        // server.
        super(rpcActionCheckout.CHECKOUT_API, "app_selection");
        mTransactionId = transactionId;
        mSelectedApp = selectedApp;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The map becomes a nested object under reader_params instead of being merged into the
        // top-level params.
        return new JSONObject().put("transaction_id", mTransactionId).put("reader_params", new JSONObject(mSelectedApp));
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
