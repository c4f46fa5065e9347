/*
 * Ties a request path string to each constant and turns a path back into its constant by exact
 * string comparison. The paths have no leading slash, and withValue needs the full path:
 * "Payment/v1/Transaction/Capture" gives CAPTURE, while "Capture" alone throws
 * IllegalArgumentException.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum HttpPostCode {
    INITIALIZE("Payment/v1/Transaction/Initialize"),
    AUTHORIZE("Payment/v1/Transaction/Authorize"),
    AUTHORIZE_DIRECT("Payment/v1/Transaction/AuthorizeDirect"),
    AUTHORIZE_REFERENCED("Payment/v1/Transaction/AuthorizeReferenced"),
    CAPTURE("Payment/v1/Transaction/Capture"),
    REFUND("Payment/v1/Transaction/Refund"),
    REFUND_DIRECT("Payment/v1/Transaction/RefundDirect"),
    CANCEL("Payment/v1/Transaction/Cancel"),
    INQUIRE("Payment/v1/Transaction/Inquire"),
    BATCH_CLOSE("Payment/v1/Batch/Close"),
    INSERT_ALIAS("Payment/v1/OmniChannel/InsertAlias"),
    ACQUIRE_TRANSACTION("Payment/v1/OmniChannel/AcquireTransaction");

    /**
     * Path string exactly as listed; both lookups match only this whole string, never a part of
     * it.
     */
    public final String value;

    HttpPostCode (String value) {
        this.value = value;
    }

    public static HttpPostCode withValue (String value) {
        for (HttpPostCode item : HttpPostCode.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    /**
     * Returns null instead of throwing, e.g. for "/Payment/v1/Transaction/Capture" because of the
     * leading slash.
     */
    public static HttpPostCode withValueIfValid (String value) {
        for (HttpPostCode item : HttpPostCode.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
