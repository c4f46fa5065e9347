/*
 * Translates error-name strings into ErrorName constants and back through value, with a
 * case-sensitive linear scan in both lookup methods. An unknown name makes withValue throw and
 * withValueIfValid return null, so only withValueIfValid lets a caller continue past a name not
 * listed here.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum ErrorName {
    ACTION_NOT_SUPPORTED("ACTION_NOT_SUPPORTED"),
    ALIAS_INVALID("ALIAS_INVALID"),
    AMOUNT_INVALID("AMOUNT_INVALID"),
    AUTHENTICATION_FAILED("AUTHENTICATION_FAILED"),
    BLOCKED_BY_RISK_MANAGEMENT("BLOCKED_BY_RISK_MANAGEMENT"),
    CARD_CHECK_FAILED("CARD_CHECK_FAILED"),
    CARD_CVC_INVALID("CARD_CVC_INVALID"),
    CARD_CVC_REQUIRED("CARD_CVC_REQUIRED"),
    CARD_EXPIRED("CARD_EXPIRED"),
    COMMUNICATION_FAILED("COMMUNICATION_FAILED"),
    COMMUNICATION_TIMEOUT("COMMUNICATION_TIMEOUT"),
    CONDITION_NOT_SATISFIED("CONDITION_NOT_SATISFIED"),
    CURRENCY_INVALID("CURRENCY_INVALID"),
    GENERAL_DECLINED("GENERAL_DECLINED"),
    INTERNAL_ERROR("INTERNAL_ERROR"),
    NO_CONTRACT("NO_CONTRACT"),
    NO_CREDITS_AVAILABLE("NO_CREDITS_AVAILABLE"),
    PAYMENTMEANS_INVALID("PAYMENTMEANS_INVALID"),
    PERMISSION_DENIED("PERMISSION_DENIED"),
    /**
     * A Java constant name cannot start with a digit, so this value differs from its name:
     * withValue("3DS_AUTHENTICATION_FAILED") finds it, while Enum.valueOf would need
     * "V3DS_AUTHENTICATION_FAILED".
     */
    V3DS_AUTHENTICATION_FAILED("3DS_AUTHENTICATION_FAILED"),
    TOKEN_EXPIRED("TOKEN_EXPIRED"),
    TOKEN_INVALID("TOKEN_INVALID"),
    TRANSACTION_ABORTED("TRANSACTION_ABORTED"),
    TRANSACTION_ALREADY_CAPTURED("TRANSACTION_ALREADY_CAPTURED"),
    TRANSACTION_DECLINED("TRANSACTION_DECLINED"),
    TRANSACTION_IN_WRONG_STATE("TRANSACTION_IN_WRONG_STATE"),
    TRANSACTION_NOT_FOUND("TRANSACTION_NOT_FOUND"),
    TRANSACTION_NOT_STARTED("TRANSACTION_NOT_STARTED"),
    VALIDATION_FAILED("VALIDATION_FAILED");

    /**
     * Wire string compared by both lookups; for every constant except V3DS_AUTHENTICATION_FAILED
     * it equals the constant name.
     */
    public final String value;

    ErrorName (String value) {
        this.value = value;
    }

    public static ErrorName withValue (String value) {
        for (ErrorName item : ErrorName.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    /**
     * Loops over a fresh values() array on each call, so a miss costs 29 comparisons before
     * returning null.
     */
    public static ErrorName withValueIfValid (String value) {
        for (ErrorName item : ErrorName.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
