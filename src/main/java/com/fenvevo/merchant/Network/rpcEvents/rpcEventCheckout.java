/*
 * Parses the back end's checkout answer: the result object must be present, the whole of it
 * becomes a CheckoutResponseData, and transaction_info is parsed only when it is there. The
 * remaining getters read single fields straight from the kept result object each time they are
 * called, so the raw JSON stays available to the screens.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.TransactionInfo;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;

import org.json.JSONObject;

/**
 * The back end's answer in a checkout (its screens, the checkout, the transaction's status): the
 * whole result as the screens read it, the transaction it is about (id, code, status, details)
 * and the data the payment's next steps need.
 */
public class rpcEventCheckout extends rpcEvent {

    private final JSONObject mResult;
    private final CheckoutResponseData mCheckoutResponseData;
    private final TransactionInfo mTransactionInfo;

    /**
     * Subclasses run this first, so every checkout event is guaranteed a non-null mResult.
     */
    public rpcEventCheckout(JSONObject response) throws JsonParsingException {
        mResult = response.optJSONObject("result");
        if (mResult == null) {
            // Throwing here makes the sender report an unexpected-response error instead of
            // returning an event with no data.
            throw new JsonParsingException("No checkout in " + response);
        }
        // Round trip through a string: the shared parser takes JSON text, not a JSONObject.
        mCheckoutResponseData = JsonHelperFactory.getParser().parseModel(mResult.toString(), CheckoutResponseData.class);
        JSONObject info = mResult.optJSONObject("transaction_info");
        mTransactionInfo = info == null ? null : JsonHelperFactory.getParser().parseModel(info.toString(), TransactionInfo.class);
    }

    /**
     * The full result as text, which is what the next screen is started with.
     */
    public String getResultString() {
        return mResult.toString();
    }

    public String getCheckoutTransactionId() {
        // Null, not an empty string, when the field is missing.
        return mResult.optString("transaction_id", null);
    }

    public String getTxCode() {
        return mResult.optString("tx_code", null);
    }

    /** UNKNOWN while the transaction has no result yet. */
    public TransactionStatus getTransactionStatus() {
        try {
            // valueOf matches constant names exactly, case included. A missing status becomes
            // "UNKNOWN", and a value the enum does not have throws and is caught below, so this
            // never throws. Example: "successful" in lower case yields UNKNOWN unless the enum has
            // a constant written that way.
            return TransactionStatus.valueOf(mResult.optString("status", "UNKNOWN"));
        } catch (IllegalArgumentException e) {
            return TransactionStatus.UNKNOWN;
        }
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }

    /** Null until the transaction has a result. */
    public TransactionInfo getTransactionInfo() {
        return mTransactionInfo;
    }
}
