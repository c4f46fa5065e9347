/*
 * Turns a hex command template with bracketed parameter names into fixed byte blocks and sized
 * parameter slots, then fills those slots to produce the final command bytes. Templates come from
 * a plain hex string, from a JSON object with HEX, PARAMETERS and HAS_CHECKSUM fields, or from the
 * binary form written by serialize, which deserialize reads back in the same field order. The
 * block list and its precomputed total length are shared with each builder, which collects named
 * values and writes them into a zero-filled buffer in block order.
 */
package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import org.json.JSONObject

/**
 * Implements a parametrised commands parser and builder. The decoder parses parametrised commands
 * from JSON definition according to the following grammar:
 *
 * Definition : BinarySequence | ParameterList
 * ParameterList : ParameterList ParameterRef | ParameterRef
 * ParameterRef : BinarySequence Parameter BinarySequence
 * BinarySequence : [A-F0-9]+
 * Parameter : '[' ParameterName ']'
 * ParameterName : LETTER [0-9a-z-A-Z_\-]+
 * LETTER : [A-Za-z]
 */
internal class ParametrisedCommandImpl private constructor(private val blocks: List<CommandBlock>,
                                                           override val hasChecksum: Boolean) : ParametrisedCommand {

    companion object {
        @JvmStatic
        fun parse(hex: String, hasChecksum: Boolean): ParametrisedCommandImpl {
            // Wraps the whole string as a single byte block, so the resulting command has no
            // parameter slots and its builder needs no values.
            return ParametrisedCommandImpl(listOf(ByteArrayBlock(parseByteArrayString(hex))), hasChecksum)
        }

        @JvmStatic
        fun parse(command: JSONObject): ParametrisedCommand {
            // A missing or JSON null HEX field is rejected before parsing, while PARAMETERS may be
            // absent, in which case every parameter slot gets size 0.
            if (!command.has("HEX") || command.isNull("HEX")) {
                throw IOException("Mandatory field HEX does not exist in the command block")
            }
            val blocks = mutableListOf<CommandBlock>()
            val text = command.getString("HEX")
            val parameters = command.optJSONObject("PARAMETERS")
            val hasChecksum = command.optBoolean("HAS_CHECKSUM", false)
            // Decoder state
            var state = 0
            // Length of the current hex sequence or parameter name
            var hexLength = 0
            // State 0 accumulates hex until '[', state 1 accumulates a name until ']', and
            // hexLength lets each slice start be recovered as i minus hexLength; for "A0[AMT]FF"
            // the '[' at index 2 flushes text 0..2, the ']' at index 6 yields "AMT" from
            // substring(3, 6), and "FF" is flushed after the loop.
            for (i in text.indices) {
                if (state == 0) { // Search for hex sequence or start of parameter
                    if (text[i] == '[') { // Start of parameter. The hex sequence must be closed.
                        if (hexLength > 0) {
                            blocks += ByteArrayBlock(parseByteArrayString(text, i - hexLength, hexLength))
                        }
                        hexLength = 0
                        state = 1 // Expect parameter name
                    } else {
                        hexLength += 1
                    }
                } else if (state == 1) { // Parse parameter name
                    // TODO: Validate parameter name
                    if (text[i] == ']') { // End of parameter name
                        // Empty brackets "[]" are a syntax error because the name run is zero.
                        if (hexLength <= 0) {
                            throw IOException("Syntax error in parametrized command")
                        }
                        val name = text.substring(i - hexLength, i)
                        // FIXED_LENGTH counts hex characters and is halved into bytes, so 8 gives
                        // a 4-byte slot and an odd 5 rounds down to 2; a parameter not described
                        // in PARAMETERS, or without FIXED_LENGTH, gets size 0.
                        val fixedLength = parameters?.optJSONObject(name)?.optInt("FIXED_LENGTH") ?: 0
                        blocks += ParameterBlock(name, fixedLength / 2)
                        hexLength = 0
                        state = 0
                    } else {
                        hexLength += 1
                    }
                }
            }
            // A hex run reaching the end of the text is never followed by '[', so it must be
            // flushed here.
            if (state == 0 && hexLength > 0) {
                blocks += ByteArrayBlock(parseByteArrayString(text, text.length - hexLength, hexLength))
            }

            return ParametrisedCommandImpl(blocks, hasChecksum)
        }

        fun deserialize(input: DataInputStream) : ParametrisedCommandImpl {
            // Reads in the order serialize writes: checksum flag, unsigned block count, then per
            // block a tag, where tag 1 carries an unsigned 16-bit length and raw bytes and tag 2 a
            // UTF name and an int size.
            val hasChecksum = input.readBoolean()
            val blockCount = input.readByte().toInt() and 0xff
            val blocks = mutableListOf<CommandBlock>()
            // The countdown only sets how many blocks are read; blocks are appended in stream
            // order, so template order is kept.
            for (i in blockCount-1 downTo 0) {
                when (val tag = input.readByte().toInt() and 0xff) {
                    1 -> {
                        val data = ByteArray(input.readShort().toInt() and 0xffff)
                        input.readFully(data)
                        blocks += ByteArrayBlock(data)
                    }
                    2 -> {
                        blocks += ParameterBlock(input.readUTF(), input.readInt())
                    }
                    else -> throw IOException("Unsupported command tag $tag")
                }
            }

            return ParametrisedCommandImpl(blocks, hasChecksum)
        }
    }

    /**
     * Sum of byte block sizes and parameter slot sizes, computed once; build allocates exactly
     * this many bytes, so a value can never widen its slot.
     */
    private val totalLength = blocks.fold(0) { accumulator, block ->
        accumulator + when(block) {
            is ByteArrayBlock -> block.data.size
            is ParameterBlock -> block.size
            else -> throw AssertionError("Unsupported command block ${block.javaClass.simpleName}")
        }
    }

    override fun serialize(out: DataOutputStream) {
        out.writeBoolean(hasChecksum)
        out.writeByte(blocks.size)
        blocks.forEach {
            when(it) {
                is ByteArrayBlock -> {
                    out.writeByte(1)
                    out.writeShort(it.data.size)
                    out.write(it.data)
                }
                is ParameterBlock -> {
                    out.writeByte(2)
                    out.writeUTF(it.name)
                    out.writeInt(it.size)
                }
                else -> throw AssertionError("Unsupported command block ${it.javaClass.simpleName}")
            }
        }
    }

    override fun builder(): ParametrisedCommand.Builder = ParamBuilder(hasChecksum)

    /**
     * Fills command parameters and produces final HEX command suitable for sending to the reader.
     */
    private inner class ParamBuilder(override val hasChecksum: Boolean) : ParametrisedCommand.Builder {

        // Values keyed by parameter name; setting the same name twice keeps only the last value,
        // and the stored runtime type decides how writeParam encodes it.
        private val values = mutableMapOf<String, Any>()

        fun putByte(name: String, value: Byte) = apply {
            values[name] = value
        }

        fun putInt(name: String, value: Int) = apply {
            values[name] = value
        }

        fun putLong(name: String, value: Long) = apply {
            values[name] = value
        }

        fun putSequence(name: String, sequence: NumericSequence) = apply {
            values[name] = sequence
        }

        override fun param(name: String, value: Byte): ParametrisedCommand.Builder = putByte(name, value)

        override fun param(name: String, value: Int): ParametrisedCommand.Builder = putInt(name, value)

        override fun param(name: String, value: Long): ParametrisedCommand.Builder = putLong(name, value)

        override fun param(name: String, value: NumericSequence): ParametrisedCommand.Builder = putSequence(name, value)

        // Walks the blocks in order, copying fixed bytes and encoding parameters at a running
        // offset; bytes an encoder does not touch stay zero.
        override fun build(): ByteArray {
            val result = ByteArray(totalLength)
            var currentLength = 0
            blocks.forEach {
                val len = when(it) {
                    is ByteArrayBlock -> {
                        it.data.copyInto(result, currentLength)
                        it.data.size
                    }
                    is ParameterBlock -> {
                        writeParam(it.name, result, currentLength, it.size)
                        it.size
                    }
                    else -> throw AssertionError("Unsupported command block ${it.javaClass.simpleName}")
                }
                currentLength += len
            }

            return result
        }

        private fun writeParam(name: String, buffer: ByteArray, offset: Int, length: Int) {
            // Every parameter slot in the template needs a value; a missing one fails the whole
            // build with IOException.
            val value = values[name] ?: throw IOException("Value for $name parameter was not assigned")
            // A Byte fills only the first byte of its slot whatever the slot size, Int and Long
            // are right-aligned, and NumericSequence encodes itself into the given range.
            when(value) {
                is Byte -> writeByte(value, buffer, offset)
                is Int -> writeInt(value, buffer, offset, length)
                is Long -> writeLong(value, buffer, offset, length)
                is NumericSequence -> value.encode(buffer, offset, length)
                else -> throw AssertionError("Unsupported type ${value.javaClass.simpleName} for parameter value")
            }
        }

        private fun writeByte(value: Byte, buffer: ByteArray, offset: Int) {
            buffer[offset] = value
        }

        private fun writeInt(value: Int, buffer: ByteArray, offset: Int, length: Int) {
            var intVal = value
            var intValLength = 0
            // Writes big-endian from the slot's last byte backwards, stopping at the slot start or
            // after 4 bytes; 0x1234 in a 3-byte slot at offset 5 puts 0x34 at 7, 0x12 at 6 and
            // 0x00 at 5, while a 1-byte slot keeps only 0x34.
            for (k in offset + length - 1 downTo 0) {
                if (k < offset)
                    break // Parameter length exceeded
                if (intValLength++ > 3)
                    break
                buffer[k] = (intVal and 0xFF).toByte()
                intVal = intVal shr 8
            }
        }

        private fun writeLong(value: Long, buffer: ByteArray, offset: Int, length: Int) {
            var longVal = value
            var intValLength = 0
            // Same right-aligned big-endian scheme as writeInt, but with up to 8 bytes before
            // stopping.
            for (k in offset + length - 1 downTo 0) {
                if (k < offset)
                    break // Parameter length exceeded
                if (intValLength++ > 7)
                    break
                buffer[k] = (longVal and 0xFF).toByte()
                longVal = longVal shr 8
            }
        }
    }

    private interface CommandBlock
    private class ByteArrayBlock(val data: ByteArray) : CommandBlock
    private class ParameterBlock(val name: String, val size: Int) : CommandBlock
}
