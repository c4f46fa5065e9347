package com.zalsavel.payments.android.payment.network

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

/**
 * Reader commands the backend asks to run next, in the conversation [context].
 */
internal class TransactionCommandsPayload(val state: String, val context: String, val commands: List<ParametrisedCommand>)
