/*
 * Private integer codes for connection states, from idle to failed, and for bonding states; both
 * sets use 0 for idle and 3 for failed.
 */
@file:JvmName("PeripheralKt")

package com.zalsavel.payments.android.bluetooth

private const val CONNECTION_STATE_IDLE = 0

private const val CONNECTION_STATE_TRYING_TO_CONNECT = 1

private const val CONNECTION_STATE_CONNECT = 2

private const val CONNECTION_STATE_FAILED = 3

private const val BONDING_STATE_IDLE = 0

private const val BONDING_STATE_TRYING_TO_BOND = 1

private const val BONDING_STATE_FAILED = 3
