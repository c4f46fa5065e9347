package com.zalsavel.payments.android.readers.vendors.miura.command

/**
 * Used to create and send custom commands to the reader if required.
 */
internal interface Command {

    val cla: Int

    val ind: Int

    val param1: Int

    val param2: Int

    fun packToContainer(): RequestContainer

    companion object {

        /**
         * Wraps provided [data] into command.
         *
         * @param offset Starting byte index of inner byte array.
         * @param size Byte array size.
         */
        fun wrap(data: ByteArray, offset: Int = 0, size: Int = data.size - offset): Command =
                CommandImpl(data, offset, size)

        /**
         * Creates new command based on provided [cla], [ind], [param1], [param2] and [data].
         */
        fun create(cla: Int, ind: Int, param1: Int = 0, param2: Int = 0, data: ByteArray? = null): Command {
            // Without data the command is five bytes: the four header values and a zero length
            // byte. Each Int is truncated to its low byte.
            return if (data == null) CommandImpl(
                    byteArrayOf(cla.toByte(), ind.toByte(), param1.toByte(), param2.toByte(), 0)
            ) else {
                // Layout is cla, ind, param1, param2, data length, then the data, so 3 data bytes
                // give an 8-byte buffer.
                val commandBuffer = ByteArray(data.size + 5)
                commandBuffer[0] = cla.toByte()
                commandBuffer[1] = ind.toByte()
                commandBuffer[2] = param1.toByte()
                commandBuffer[3] = param2.toByte()
                // Only the low byte of the size is stored, so data longer than 255 bytes wraps the
                // length.
                commandBuffer[4] = data.size.toByte()
                System.arraycopy(data, 0, commandBuffer, 5, data.size)
                CommandImpl(commandBuffer)
            }
        }
    }
}
