/*
 * Reads the gateway's card-payment answer on top of the checkout fields its superclass parses: the
 * list of reader messages with a timeout for each, in the order given, and the gateway's own
 * tx_id. An empty list means the gateway has nothing more for the reader to do.
 */
package com.fenvevo.merchant.Network.rpcEvents.emv;

import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The transaction gateway's answer in a card payment: the messages the reader is to process next
 * (each with its timeout in ms), or, once the payment ended, its status and result; a new id of
 * the transaction when the gateway gives one (tx_id).
 */
public class rpcEventEmvServerResponse extends rpcEventCheckout {

    /**
     * mMessages and mTimeouts are parallel: the timeout at index i belongs to the message at index
     * i.
     */
    private final List<String> mMessages = new ArrayList<>();
    private final List<Integer> mTimeouts = new ArrayList<>();
    private final String mTxId;

    public rpcEventEmvServerResponse(JSONObject response) throws JsonParsingException {
        super(response);
        // Never null here: the superclass constructor has already thrown when result is missing.
        JSONObject result = response.optJSONObject("result");
        JSONArray messages = result.optJSONArray("messages");
        // A missing messages array leaves both lists empty, which hasMessages reports as the end
        // of the reader's part.
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            mMessages.add(message.optString("message"));
            // A message without a timeout gets 0, and one without text gets an empty string, so
            // both lists always grow together.
            mTimeouts.add(message.optInt("timeout"));
        }
        // Null when the gateway sent no tx_id. Example: {"tx_id": "T1"} gives "T1".
        mTxId = result.optString("tx_id", null);
    }

    public String getTxId() {
        return mTxId;
    }

    /**
     * Not the same field as getTxId: this reads transaction_id from the result, while getTxId
     * reads tx_id.
     */
    public String getTransactionId() {
        return getCheckoutTransactionId();
    }

    /** The reader has messages to process: the payment goes on. */
    public boolean hasMessages() {
        return !mMessages.isEmpty();
    }

    public List<String> getMessages() {
        return mMessages;
    }

    public List<Integer> getTimeouts() {
        return mTimeouts;
    }
}
