/*
 * Builds a log call that carries a reader's quality indicators under an identifier. The indicators
 * are serialized in the constructor, so any serialization failure surfaces when the action is
 * created, not when it is sent.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quality indicators of a reader's exchanges during a setup or checkout, for the back end's
 * log, under an identifier such as "quality_indicator#pinplus#setup#success".
 */
public class rpcActionLogQualityIndicators extends rpcAction {

    private final JSONObject mParams;

    public rpcActionLogQualityIndicators(List<ReaderQualityIndicator> indicators, String identifier)
            throws JsonParsingException, JSONException {
        // Uses the same API path and method as rpcActionLog, with identifier and
        // quality_indicators as params.
        super(rpcActionLog.LOG_API, "log");
        JSONArray list = new JSONArray();
        for (ReaderQualityIndicator indicator : indicators) {
            // Each indicator goes through the shared JsonHelper (snake_case keys, no m prefix) and
            // is parsed back into a JSONObject, so it nests as an object rather than as a string.
            list.put(new JSONObject(JsonHelperFactory.getParser().toJson(indicator)));
        }
        mParams = new JSONObject().put("identifier", identifier).put("quality_indicators", list);
    }

    @Override
    public JSONObject getParams() {
        return mParams;
    }

    @Override
    public rpcEvent createEvent(JSONObject response) {
        return new rpcEvent();
    }
}
