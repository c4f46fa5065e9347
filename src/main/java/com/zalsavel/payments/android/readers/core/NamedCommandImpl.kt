package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream

internal class NamedCommandImpl(
        override val commands: List<ParametrisedCommand>,
        override val context: String?
) : NamedCommand {

    /**
     * Layout: unsigned 16-bit command count, each command, then a context length byte followed by
     * that many bytes.
     */
    override fun serialize(out: DataOutputStream) {
        out.writeShort(commands.size)
        commands.forEach(fun(value: ParametrisedCommand) {
            value.serialize(out)
        })

        if (context == null) {
            // 0xFF marks a null context, so a context of 255 bytes would read back as null; an
            // empty context writes length 0.
            out.writeByte(0xFF)
        } else {
            // Uses the platform default charset, as does the String constructor in deserialize.
            val bytes = context.toByteArray()
            // writeByte keeps only the low 8 bits, so lengths above 255 are truncated.
            out.writeByte(bytes.size)
            out.write(bytes)
        }
    }

    companion object {
        @JvmStatic
        fun deserialize(input: DataInputStream): NamedCommandImpl {
            val commands: MutableList<ParametrisedCommand> = arrayListOf()

            // Masking with 0xFFFF reads the count as unsigned, so 0x8000 becomes 32768 rather than
            // negative.
            var count = input.readShort().toInt().and(0xFFFF)
            while (--count >= 0) {
                commands.add(ParametrisedCommand.deserialize(input))
            }

            var context: String? = null
            // Masked to 0..255 so the 0xFF null marker compares equal to what serialize wrote.
            val contextLength = input.readByte().toInt().and(0xFF)
            if (contextLength != 0xFF) {
                val buffer = ByteArray(contextLength)
                input.readFully(buffer)
                context = String(buffer)
            }
            return NamedCommandImpl(
                    commands = commands,
                    context = context
            )
        }
    }
}
