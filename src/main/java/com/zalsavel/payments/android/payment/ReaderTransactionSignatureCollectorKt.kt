/*
 * Supplies the signature collector's logger, its timeout settings and the signature endpoint path
 * for each reader model.
 */
@file:JvmName("ReaderTransactionSignatureCollectorKt")

package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel

internal val Log.Companion.readerSignatureCollector: Log by lazy {
    Log.transaction["ReaderSignatureCollector"]
}

/**
 * Datecs models share one path and Miura models another. Any other model throws `AssertionError`.
 */
internal fun ReaderModel.getSignatureUrl() = when (this) {
    ReaderModel.DatecsV1,
    ReaderModel.DatecsV2,
    ReaderModel.DatecsTouchV1 -> DATECS_SIGNATURE_URL
    ReaderModel.Miura,
    ReaderModel.MiuraContactless -> MIURA_SIGNATURE_URL
    else -> throw AssertionError("Not supported model $this")
}

/**
 * The cardholder verification method of an approved payment that the cardholder signs for.
 */
internal const val CVM_SIGNATURE = "SIGNATURE"

internal const val SIGNATURE_TAG_PREFIX = "signature_timeout_"

/**
 * Signature timeout length, in the minutes unit used when scheduling.
 */
internal const val INTERVAL_M = 3L

private const val DATECS_SIGNATURE_URL = "datecs/signature"

private const val MIURA_SIGNATURE_URL = "miura/signature"
