package com.zalsavel.payments.android.payment

private const val MAX_API_REFERENCE_SIZE = 128

private const val MAX_REFERENCE_SIZE = 4096

/**
 * Keys the payment flow fills in itself.
 */
internal val RESERVED_KEYS = arrayOf(
    "gratuityAmount",
    "localUUID",
    "readerSwVersion",
    "apiReference",
    "magnesPaypalClientMetaDataId",
)
