/*
 * Each constant carries a fixed lower-case name, so getName's text stays the same even if a
 * constant is renamed in code.
 */
package com.fenvevo.merchant.helpers;

/**
 * Why a card payment was cancelled before the gateway ended it.
 */
public enum EmvCancelReason {
    USER_CANCELLED("user_cancelled"),
    READER_ERROR("reader_error"),
    TIMEOUT("timeout");

    private final String mName;

    EmvCancelReason(String name) {
        mName = name;
    }

    /** The reason as the gateway knows it. */
    public String getName() {
        return mName;
    }
}
