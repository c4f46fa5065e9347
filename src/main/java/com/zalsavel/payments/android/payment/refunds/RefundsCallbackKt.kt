/*
 * Translates refund result codes into failure reasons and wraps org.json lookups so that parse
 * errors come back as null instead of exceptions.
 */
@file:JvmName("RefundsCallbackKt")

package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.payments.android.readers.core.Translations
import org.json.JSONException
import org.json.JSONObject

/**
 * Codes are matched by exact, case-sensitive string equality in toRefundFailureReason.
 */
private const val REFUND_RESULT_ALREADY_REFUNDED = "#AlreadyRefunded"

private const val REFUND_RESULT_INSUFFICIENT_FUNDS = "#RefundInsufficientFunds"

private const val REFUND_RESULT_PARTIAL_NOT_ALLOWED = "#RefundOnlyFullAmoutAllowed"

private const val REFUND_RESULT_TOO_HIGH = "#RefundAmountExceedOriginalAmount"

private const val REFUND_RESULT_INTERNAL_ERROR = "#RefundUnknownError"

private const val REFUND_RESULT_INVALID_TOKEN = "#InvalidToken"

private const val REFUND_RESULT_EXPIRED = "#RefundDateExpired"

private const val REFUND_RESULT_FAILED = "#RefundFailed"

private const val REFUND_RESULT_BLOCKED_BY_ACQUIRER = "#RefundNotApprovedByAcquirer"

/**
 * Each known code gets its own reason built with the translations; acquirer blocks, the generic
 * failure code and any unknown or empty string all map to Failed, e.g. "#InvalidToken" gives
 * NotAuthorized while "#invalidtoken" gives Failed.
 */
internal fun String.toRefundFailureReason(translations: Translations) = when(this) {
    REFUND_RESULT_ALREADY_REFUNDED -> RefundFailureReason.AlreadyRefunded(translations)
    REFUND_RESULT_INSUFFICIENT_FUNDS -> RefundFailureReason.InsufficientFunds(translations)
    REFUND_RESULT_PARTIAL_NOT_ALLOWED -> RefundFailureReason.PartialRefundNotSupported(translations)
    REFUND_RESULT_TOO_HIGH -> RefundFailureReason.AmountTooHigh(translations)
    REFUND_RESULT_INTERNAL_ERROR -> RefundFailureReason.TechnicalError(translations)
    REFUND_RESULT_INVALID_TOKEN -> RefundFailureReason.NotAuthorized(translations)
    REFUND_RESULT_EXPIRED -> RefundFailureReason.RefundExpired(translations)
    REFUND_RESULT_FAILED -> RefundFailureReason.Failed(translations)
    REFUND_RESULT_BLOCKED_BY_ACQUIRER -> RefundFailureReason.Failed(translations)
    else -> RefundFailureReason.Failed(translations)
}

/**
 * Returns null when the string is not a valid JSON object, such as a JSON array or plain text.
 */
internal fun String.toJsonObjectOrNull() = try {
    JSONObject(this)
} catch (ex: JSONException) {
    null
}

/**
 * Null covers both a missing key and a value that getBoolean cannot read as a boolean.
 */
internal fun JSONObject.getBooleanOrNull(key: String) = try {
    getBoolean(key)
} catch (ex: JSONException) {
    null
}
