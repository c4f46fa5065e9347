/*
 * File-private integer codes 0, 1 and 2 for the stopped, stopping and working scanner states.
 */
package com.zalsavel.payments.android.bluetooth.classic

private const val SCANNER_STATE_STOPPED = 0
private const val SCANNER_STATE_STOPPING = 1
private const val SCANNER_STATE_WORKING = 2
