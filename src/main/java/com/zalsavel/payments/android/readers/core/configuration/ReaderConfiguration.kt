/*
 * Describes a reader's configuration and builds it through two factories that both return
 * ReaderConfigurationImpl. The first takes its versions from ReaderSoftwareInfo and an already
 * built command map. The second decodes the commands from the byte form that serializeCommands
 * writes: one count byte, then for each command a modified-UTF-8 id followed by that command's own
 * serialized data.
 */
package com.zalsavel.payments.android.readers.core.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import java.io.ByteArrayInputStream
import java.io.DataInputStream

interface ReaderConfiguration {
    val timestamp: Long
    val softwareVersion: String
    val firmwareVersion: String
    val pinByPassSupport: PinByPassSupported
    val softwareUpdate: ReaderSoftwareUpdate
    val namedCommands: Map<String/*command id*/, NamedCommand>

    fun serializeCommands(): ByteArray

    companion object {
        fun create(
            timestamp: Long,
            readerSoftwareInfo: ReaderSoftwareInfo,
            pinByPassSupport: PinByPassSupported,
            softwareUpdate: ReaderSoftwareUpdate,
            namedCommands: Map<String, NamedCommand>
        ): ReaderConfiguration {
            return ReaderConfigurationImpl(
                timestamp = timestamp,
                softwareVersion = readerSoftwareInfo.softwareVersionName,
                firmwareVersion = readerSoftwareInfo.firmwareVersion,
                pinByPassSupport = pinByPassSupport,
                softwareUpdate = softwareUpdate,
                namedCommands = namedCommands
            )
        }

        fun create(
            timestamp: Long,
            softwareVersion: String,
            firmwareVersion: String,
            pinByPassSupport: PinByPassSupported,
            softwareUpdate: ReaderSoftwareUpdate,
            namedCommands: ByteArray
        ): ReaderConfiguration {
            val commands = mutableMapOf<String, NamedCommand>()
            DataInputStream(ByteArrayInputStream(namedCommands)).use { input ->
                var namedCommandsCount = input.readUnsignedByte() - 1
                while (namedCommandsCount >= 0) {
                    // A repeated id overwrites its earlier entry, so the map can end up holding
                    // fewer commands than the count. Input that ends early makes DataInputStream
                    // throw EOFException.
                    commands[input.readUTF()] = NamedCommand.deserialize(input)
                    namedCommandsCount--
                }
            }
            return ReaderConfigurationImpl(
                timestamp = timestamp,
                softwareVersion = softwareVersion,
                firmwareVersion = firmwareVersion,
                pinByPassSupport = pinByPassSupport,
                softwareUpdate = softwareUpdate,
                namedCommands = commands
            )
        }
    }
}
