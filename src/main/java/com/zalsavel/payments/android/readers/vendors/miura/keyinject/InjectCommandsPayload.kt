/*
 * Holds one parsed backend reply: the required protocol state, plus optional reader commands and
 * an optional context.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

class InjectCommandsPayload(
        val state: String,
        val commands: List<ParametrisedCommand>?,
        val context: String?
)
