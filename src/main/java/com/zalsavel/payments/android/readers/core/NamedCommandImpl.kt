package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream

internal class NamedCommandImpl(
        override val commands: List<ParametrisedCommand>,
        override val context: String?
) : NamedCommand {

    /**
     * Layout: unsigned 16-bit command count, each command, then a context length byte followed by
     * that many bytes; a context of 254 bytes or more has 0xFE there and its length as an int next.
     */
    override fun serialize(out: DataOutputStream) {
        out.writeShort(commands.size)
        commands.forEach(fun(value: ParametrisedCommand) {
            value.serialize(out)
        })

        if (context == null) {
            // 0xFF marks a null context; an empty context writes length 0.
            out.writeByte(0xFF)
        } else {
            // Uses the platform default charset, as does the String constructor in deserialize.
            val bytes = context.toByteArray()
            if (bytes.size < 0xFE) {
                out.writeByte(bytes.size)
            } else {
                out.writeByte(0xFE)
                out.writeInt(bytes.size)
            }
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
                val buffer = ByteArray(if (contextLength == 0xFE) input.readInt() else contextLength)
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
