/*
 * Holds one parsed configuration response as filled by ConfigPayloadParser: protocol state,
 * ordered commands, named command blocks by name, optional conversation context, and the update
 * and PIN bypass flags.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate

internal class ConfigPayload(
    val commands: List<ParametrisedCommand>,
    val namedCommands: Map<String, NamedCommand>,
    val state: String,
    val context: String?,
    val softwareUpdate: ReaderSoftwareUpdate,
    val pinByPassSupport: PinByPassSupported)
