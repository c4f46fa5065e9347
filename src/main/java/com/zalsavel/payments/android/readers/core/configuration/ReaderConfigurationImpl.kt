package com.zalsavel.payments.android.readers.core.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * The current reader configuration
 * @param timestamp the timestamp of this configuration
 * @param softwareVersion the current software version of the reader
 * @param pinByPassSupport if the reader does or could not support pin by pass
 * @param softwareUpdate [Unknown || UpToDate || Available || Necessary]
 */
internal class ReaderConfigurationImpl internal constructor(
    override val timestamp: Long,
    override val softwareVersion: String,
    override val firmwareVersion: String,
    override val pinByPassSupport: PinByPassSupported,
    override val softwareUpdate: ReaderSoftwareUpdate,
    override val namedCommands: Map<String/*command id*/, NamedCommand>
) : ReaderConfiguration {

    override fun serializeCommands(): ByteArray =
        ByteArrayOutputStream().let { stream ->
            DataOutputStream(stream).let {
                // writeByte keeps only the low 8 bits, so the count round-trips only for 0..255
                // commands; 256 would read back as 0.
                it.writeByte(namedCommands.size)
                namedCommands.forEach { (name, command) ->
                    it.writeUTF(name)
                    command.serialize(it)
                }
            }
            // DataOutputStream writes straight through to the byte stream, so its content is
            // complete here without a flush.
            stream.toByteArray()
        }
}
