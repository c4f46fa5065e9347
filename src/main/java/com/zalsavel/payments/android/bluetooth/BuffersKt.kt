/*
 * INITIAL_CHUNCKS_COUNT is 10 and WRITE_TIMEOUT_SEC is 10; both are private to this file.
 */
@file:JvmName("BuffersKt")

package com.zalsavel.payments.android.bluetooth

private const val INITIAL_CHUNCKS_COUNT = 10
private const val WRITE_TIMEOUT_SEC = 10L
