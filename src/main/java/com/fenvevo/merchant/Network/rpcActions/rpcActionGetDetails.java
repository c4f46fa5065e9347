/*
 * Builds the get_details call on the merchant API and reads the reply into rpcEventGetDetails.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDetails;

import org.json.JSONObject;

/**
 * Asks the merchant API for the logged-in merchant's account details.
 */
public class rpcActionGetDetails extends rpcAction {

    static final String MERCHANT_API = "api/merchant";

    public rpcActionGetDetails() {
        super(MERCHANT_API, "get_details");
    }

    @Override
    public JSONObject getParams() {
        // get_details takes no arguments, so an empty params object is sent.
        return new JSONObject();
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventGetDetails(response);
    }
}
