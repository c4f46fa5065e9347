/*
 * Both constructors leave the error code at 0 and the I/O flag false until the setters are called;
 * JsonRpcClient sets the code from the server's error object.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

/**
 * A failed JSON-RPC call. The message is for the user; the error code is the server's (or 8 for an
 * outdated app, 515 for maintenance), and I/O failures are flagged apart from server errors.
 */
public class JsonRpcException extends Exception {

    private int mErrorCode;
    /**
     * Set only through setIOException, and false by default.
     */
    private boolean mIOException;

    public JsonRpcException(String message) {
        super(message);
    }

    public JsonRpcException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setIOException(boolean ioException) {
        mIOException = ioException;
    }
}
