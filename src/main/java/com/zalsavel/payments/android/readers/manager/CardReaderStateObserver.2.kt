package com.zalsavel.payments.android.readers.manager

/**
 * Prefix for the timeout task name; the reconnect timeout below is in seconds.
 */
private const val RECONNECT_TIMEOUT_TASK = "reconnect-task-"
private const val RECONNECT_TIMEOUT_SEC = 1L
