/*
 * Bonding timeout in seconds, shared within the module.
 */
@file:JvmName("ReaderBonderKt")

package com.zalsavel.payments.android.readers.pairing

internal const val BONDING_TIMEOUT_SEC = 15L
