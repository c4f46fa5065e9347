/*
 * Holds ECDH curve and provider names, plus a 16-byte all-zero block.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

private const val AES_BLOCK_SIZE = 16 // bytes
private const val ALGORYTHM = "ECDH"
private const val CURVE_NAME = "prime256v1"
private const val PROVIDER = "SC"

internal val KCV_INPUT = ByteArray(AES_BLOCK_SIZE)
