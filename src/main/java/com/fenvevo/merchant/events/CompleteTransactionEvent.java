/*
 * Immutable bus event whose shorter constructors chain to the full one, defaulting the result JSON
 * and the error message to null and the error code to 0. Success depends only on the status, and
 * hasScreens parses the stored JSON again on every call.
 */
package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.TransactionStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The transaction ended: its id and status, the back end's last answer (which may hold the
 * screens to show next), and the error the back end gave.
 */
public class CompleteTransactionEvent {

    private final String mTransactionId;
    private final TransactionStatus mStatus;
    private final String mResultJson;
    private final String mErrorMessage;
    private final int mErrorCode;

    public CompleteTransactionEvent(String transactionId, TransactionStatus status) {
        this(transactionId, status, null);
    }

    public CompleteTransactionEvent(String transactionId, TransactionStatus status, String resultJson) {
        // No error given: the message is null and the code is 0.
        this(transactionId, status, resultJson, null, 0);
    }

    public CompleteTransactionEvent(String transactionId, TransactionStatus status, String resultJson,
                                    String errorMessage, int errorCode) {
        mTransactionId = transactionId;
        mStatus = status;
        mResultJson = resultJson;
        mErrorMessage = errorMessage;
        mErrorCode = errorCode;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    public boolean isSuccessful() {
        // Any status other than SUCCESSFUL counts as not successful.
        return mStatus == TransactionStatus.SUCCESSFUL;
    }

    public String getResultJson() {
        return mResultJson;
    }

    /** The answer names screens to show. */
    public boolean hasScreens() {
        if (mResultJson == null) {
            return false;
        }
        try {
            // A missing or non-array "screens" value gives null, so both {"screens":[]} and
            // {"status":"ok"} count as having no screens.
            JSONArray screens = new JSONObject(mResultJson).optJSONArray("screens");
            return screens != null && screens.length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
