/*
 * Sends one caller-built entry to the log API and ignores the reply's content.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONObject;

/**
 * An entry for the back end's log of the SDK's troubles.
 */
public class rpcActionLog extends rpcAction {

    static final String LOG_API = "api/log";

    private final JSONObject mEntry;

    public rpcActionLog(JSONObject entry) {
        super(LOG_API, "log");
        mEntry = entry;
    }

    @Override
    public JSONObject getParams() {
        // The caller's entry object is sent as the params themselves, unchanged.
        return mEntry;
    }

    @Override
    public rpcEvent createEvent(JSONObject response) {
        return new rpcEvent();
    }
}
