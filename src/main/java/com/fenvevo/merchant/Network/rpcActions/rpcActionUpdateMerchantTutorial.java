/*
 * Builds the tutorial progress call from every key Params knows, sending only those that have a
 * value; the answer carries no data.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.serverdriven.model.Params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the back end how far the merchant got in a tutorial of the checkout.
 */
public class rpcActionUpdateMerchantTutorial extends rpcAction {

    private final Params mParams;

    public rpcActionUpdateMerchantTutorial(Params params) {
        super(rpcActionCheckout.CHECKOUT_API, "update_merchant_tutorial");
        mParams = params;
    }

    /**
     * Every Params.Key is tried, so a key added to that enum is sent here without any change to
     * this class.
     */
    @Override
    public JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject();
        for (Params.Key key : Params.Key.values()) {
            // putOpt drops a key whose value is null, so keys the params do not hold stay out of
            // the request.
            params.putOpt(key.getName(), mParams.get(key));
        }
        return params;
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        // A bare success event: the response body is not read.
        return new rpcEvent();
    }
}
