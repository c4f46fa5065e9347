/*
 * Turns the merchant API's answer into UserDetails: the result object must be present, and the
 * whole of it is parsed into the model.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import com.fenvevo.merchant.Models.UserDetails;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;

import org.json.JSONObject;

/**
 * The merchant's account details as the merchant API answered them (get_details, and
 * update_settings after a change).
 */
public class rpcEventGetDetails extends rpcEvent {

    private final UserDetails mUserDetails;

    public rpcEventGetDetails(JSONObject response) throws JsonParsingException {
        JSONObject result = response.optJSONObject("result");
        if (result == null) {
            // A missing result makes the sender report an unexpected-response error instead of
            // handing on empty details.
            throw new JsonParsingException("No user details in " + response);
        }
        // The parser takes JSON text, so the result is turned back into a string first.
        mUserDetails = JsonHelperFactory.getParser().parseModel(result.toString(), UserDetails.class);
    }

    public UserDetails getUserDetails() {
        return mUserDetails;
    }
}
