/*
 * Base of every JSON-RPC call. The method is fixed at construction, while the base URL and target
 * API can be swapped before sending. Subclasses supply the params and turn a successful reply into
 * their event.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC call to one of the SDK's servers, as rpcManager sends it: the server's base URL (the
 * environment's API unless changed, EndpointResolver), the path of the API on it, the method and its parameters;
 * the action turns the server's answer into its event.
 */
public abstract class rpcAction {

    private String mBaseUrl;
    private String mTargetApi;
    private final String mMethod;

    protected rpcAction(String targetApi, String method) {
        // The base URL is read from CoreState once, when the action is created; a later change
        // there doesn't reach actions already built, and setBaseUrl overrides it for this action
        // only.
        mBaseUrl = CoreState.getApiBaseUrl();
        mTargetApi = targetApi;
        mMethod = method;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setTargetApi(String targetApi) {
        mTargetApi = targetApi;
    }

    public String getTargetApi() {
        return mTargetApi;
    }

    public String getMethod() {
        return mMethod;
    }

    public abstract JSONObject getParams() throws JSONException;

    /** The event of a successful answer; response is the whole JSON-RPC response. */
    public abstract rpcEvent createEvent(JSONObject response) throws JsonParsingException;
}
