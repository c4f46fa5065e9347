package com.zalsavel.payments.android.payment

private const val GRATUITY_TASK_PREFIX = "GRATUITY_MANAGER_"

/**
 * The same 180 is passed as TIMEOUT in the capture command.
 */
private const val GRATUITY_REQUEST_TIMEOUT_SEC = 180

private const val ERROR_MESSAGE_TIMEOUT_SEC = 3L
