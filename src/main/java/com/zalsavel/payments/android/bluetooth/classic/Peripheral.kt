/*
 * File-private constants of 30 and 40, named for the SDP request and bonding timeouts.
 */
package com.zalsavel.payments.android.bluetooth.classic

private const val SDP_REQUEST_TIMEOUT_SEC = 30L
private const val BONDING_TIMEOUT_SEC = 40L
