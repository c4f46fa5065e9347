/*
 * Turns the gateway's firmware answer into a FirmwareInfo; a missing result is a parsing error,
 * not an empty answer.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import com.fenvevo.merchant.Models.FirmwareInfo;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;

import org.json.JSONObject;

/**
 * The gateway's answer about a newer firmware for a reader.
 */
public class rpcEventGetFirmwareUpdateInfo extends rpcEvent {

    private final FirmwareInfo mFirmwareInfo;

    public rpcEventGetFirmwareUpdateInfo(JSONObject response) throws JsonParsingException {
        JSONObject result = response.optJSONObject("result");
        if (result == null) {
            throw new JsonParsingException("No firmware update info in " + response);
        }
        // The whole result object is parsed, so any field FirmwareInfo maps is taken from it.
        mFirmwareInfo = JsonHelperFactory.getParser().parseModel(result.toString(), FirmwareInfo.class);
    }

    public FirmwareInfo getFirmwareInfo() {
        return mFirmwareInfo;
    }
}
