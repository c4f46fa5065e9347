/*
 * Holds one parsed update payload: the commands to run, the protocol state, and a conversation
 * context that is null when the field is absent.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

internal class UpdatePayload(val commands: List<ParametrisedCommand>,
                             val state: String,
                             val context: String?)
