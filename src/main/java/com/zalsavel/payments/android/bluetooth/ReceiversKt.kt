/*
 * Internal codes telling whether a link is connected (1) or disconnected (2).
 */
@file:JvmName("ReceiversKt")

package com.zalsavel.payments.android.bluetooth

internal const val LINK_STATE_CONNECTED = 1

internal const val LINK_STATE_DISCONNECTED = 2
