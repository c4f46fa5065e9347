/*
 * Builds the get_firmware_update_info call from the reader's device info. It sends the serial
 * number and firmware version string and reads the reply into rpcEventGetFirmwareUpdateInfo.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetFirmwareUpdateInfo;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether a newer firmware is there for the reader (by its serial number and firmware
 * version); it goes to the transaction gateway's reader firmware API (EndpointResolver).
 */
public class rpcActionGetFirmwareUpdateInfo extends rpcAction {

    private final CardReaderDeviceInfo mDeviceInfo;

    public rpcActionGetFirmwareUpdateInfo(CardReaderDeviceInfo deviceInfo) {
        // No target API is given here, so getTargetApi returns null until setTargetApi is called.
        super(null, "get_firmware_update_info");
        mDeviceInfo = deviceInfo;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // Both values come from mDeviceInfo, which must be non-null when getParams runs.
        return new JSONObject()
                .put("serial_number", mDeviceInfo.getSerialNumber())
                .put("firmware_version", mDeviceInfo.getFirmwareVersionString());
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventGetFirmwareUpdateInfo(response);
    }
}
