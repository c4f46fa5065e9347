/*
 * Builds the reader_responses call in one of two shapes, chosen by the constructor used. One form
 * carries the reader's answers as Base64 strings; the other carries a single processing result for
 * the step. toJson is package-visible so the cancel call encodes answers the same way.
 */
package com.fenvevo.merchant.Network.rpcActions.emv;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckout;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.readerlib.model.ReaderResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the gateway the reader's answers to its last messages (Base64), or the result the SDK
 * forces for the step when the reader could not answer.
 */
public class rpcActionReaderResponses extends rpcAction {

    private final String mTransactionId;
    private final List<ReaderResponse> mResponses;
    /**
     * Each constructor sets one of mResponses and mProcessingResult and leaves the other null;
     * getParams tells the shapes apart by that null.
     */
    private final Integer mProcessingResult;

    public rpcActionReaderResponses(String transactionId, List<ReaderResponse> responses) {
        super(rpcActionCheckout.CHECKOUT_API, "reader_responses");
        mTransactionId = transactionId;
        mResponses = responses;
        mProcessingResult = null;
    }

    public rpcActionReaderResponses(String transactionId, Integer processingResult) {
        super(rpcActionCheckout.CHECKOUT_API, "reader_responses");
        mTransactionId = transactionId;
        mResponses = null;
        mProcessingResult = processingResult;
    }

    static JSONArray toJson(List<ReaderResponse> responses) {
        JSONArray json = new JSONArray();
        // A null list gives an empty array instead of failing; answers keep their list order.
        if (responses != null) {
            for (ReaderResponse response : responses) {
                json.put(response.getBase64String());
            }
        }
        return json;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject().put("transaction_id", mTransactionId);
        // Any non-null list, even an empty one, sends responses and no processing_result. Only a
        // null list sends processing_result, and org.json's put drops the key when that Integer is
        // null too.
        return mResponses != null ? params.put("responses", toJson(mResponses)) : params.put("processing_result", mProcessingResult);
    }

    @Override
    public rpcEvent createEvent(JSONObject response) throws JsonParsingException {
        return new rpcEventEmvServerResponse(response);
    }
}
