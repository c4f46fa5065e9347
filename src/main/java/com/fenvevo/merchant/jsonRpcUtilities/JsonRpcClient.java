/*
 * call builds the request envelope, hands it to the subclass's doJSONRequest and checks the
 * answer. Success means the response has no error object and does have a result key. Request ids
 * come from one counter shared by all instances and threads.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.Utils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC 2.0 client: wraps a method and its parameters into a request, has the transport
 * (doJSONRequest) carry it, and turns an error object in the answer into a JsonRpcException.
 */
public abstract class JsonRpcClient {

    /**
     * Static and atomic, so ids are unique across clients. The first id is 1, and after
     * Integer.MAX_VALUE the counter wraps to negative values.
     */
    private static final AtomicInteger sRequestId = new AtomicInteger();

    /**
     * Sends rpcObject to rpcHost + action and answers the server's JSON; rpcMethod is the method
     * the object calls.
     */
    protected abstract JSONObject doJSONRequest(JSONObject rpcObject, String action, String rpcMethod, String rpcHost)
            throws JsonRpcException;

    /** The whole response of a call that succeeded; its answer is under "result". */
    public JSONObject call(String rpcHost, String action, String method, JSONObject params) throws JsonRpcException {
        JSONObject request;
        try {
            request = new JSONObject()
                    .put("jsonrpc", "2.0")
                    .put("id", sRequestId.incrementAndGet())
                    .put("method", method)
                    .put("params", params);
        } catch (JSONException e) {
            throw new JsonRpcException(Utils.getString(R.string.error_unexpected_response), e);
        }
        JSONObject response = doJSONRequest(request, action, method, rpcHost);
        // An error object wins even if a result is also present. Its message falls back to the
        // generic text, and its code defaults to 0 when missing.
        JSONObject error = response.optJSONObject("error");
        if (error != null) {
            JsonRpcException exception = new JsonRpcException(error.optString("message",
                    Utils.getString(R.string.error_unexpected_response)));
            exception.setErrorCode(error.optInt("code"));
            throw exception;
        }
        if (!response.has("result")) {
            throw new JsonRpcException(Utils.getString(R.string.error_unexpected_response));
        }
        return response;
    }
}
