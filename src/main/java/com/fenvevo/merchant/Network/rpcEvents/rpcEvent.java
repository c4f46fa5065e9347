/*
 * Carries the outcome of a call in one of two shapes: the no-argument constructor makes a success
 * with no error data, and the exception constructor makes a failure that keeps one message for the
 * user and one for the logs; subclasses add the parsed answer.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import com.fenvevo.merchant.jsonRpcUtilities.JsonRpcException;

/**
 * The outcome of an rpcAction as its handler gets it: a success (subclasses carry what the server
 * answered), or an error with the code and message of the failure.
 */
public class rpcEvent {

    private final boolean mSuccessful;
    private final int mErrorCode;
    private final String mPrintableErrorMessage;
    private final String mTechnicalErrorMessage;

    /**
     * Success: error code 0 and both messages null, so callers check isSuccessful before reading
     * the error fields.
     */
    public rpcEvent() {
        mSuccessful = true;
        mErrorCode = 0;
        mPrintableErrorMessage = null;
        mTechnicalErrorMessage = null;
    }

    /** A failed call: the exception's message is meant for the user, its cause tells what broke. */
    public rpcEvent(JsonRpcException exception) {
        mSuccessful = false;
        mErrorCode = exception.getErrorCode();
        mPrintableErrorMessage = exception.getMessage();
        // The technical message is the cause's toString when there is a cause, which names its
        // exception class as well. Example: a response that fails to parse gives the generic error
        // text to the user and the JSONException's text to the logs.
        mTechnicalErrorMessage = exception.getCause() == null ? exception.getMessage() : exception.getCause().toString();
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getPrintableErrorMessage() {
        return mPrintableErrorMessage;
    }

    public String getTechnicalErrorMessage() {
        return mTechnicalErrorMessage;
    }
}
