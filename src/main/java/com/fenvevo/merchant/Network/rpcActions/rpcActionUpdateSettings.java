/*
 * Builds a single-setting change for the merchant API, which answers with the merchant's full
 * details; the two factories fix what the setting's value may be, a feature's state string or a
 * preference id, and the answer is parsed as the same event get_details yields.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes one of the merchant's settings on the merchant API: a feature switched on or off, or the
 * checkout preference chosen. The answer is the merchant's details as they are after the change.
 */
public class rpcActionUpdateSettings extends rpcAction {

    private final String mSetting;
    private final Object mValue;

    /**
     * Private, so an action can only be made through the two factories below, which pick the
     * setting's name and the type of its value.
     */
    private rpcActionUpdateSettings(String setting, Object value) {
        super(rpcActionGetDetails.MERCHANT_API, "update_settings");
        mSetting = setting;
        mValue = value;
    }

    /** settingName as the back end names the feature ("cash_payment"), value "ON" or "OFF". */
    public static rpcActionUpdateSettings changeFeatureSetting(String settingName, String value) {
        return new rpcActionUpdateSettings(settingName, value);
    }

    public static rpcActionUpdateSettings changeCheckoutPreference(int preferenceId) {
        // The id is sent as a number, not a string: {"settings": {"checkout_preference_id": 3}}
        // for preference 3.
        return new rpcActionUpdateSettings("checkout_preference_id", preferenceId);
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // The setting goes one level down, under "settings". A null value would leave that inner
        // object empty, since put with null removes the key.
        return new JSONObject().put("settings", new JSONObject().put(mSetting, mValue));
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        // The answer is parsed like get_details, so the caller gets the updated details without a
        // second call.
        return new rpcEventGetDetails(response);
    }
}
