/*
 * Reads the first four bytes of a command slice as unsigned header fields when it is built, so a
 * slice shorter than four bytes throws, and passes the unchanged slice to RequestContainer.pack.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

internal class CommandImpl(
        private val buffer: ByteArray,
        private val offset: Int = 0,
        private val size: Int = buffer.size - offset
) : Command {

    override val cla: Int = buffer[offset].toInt() and 0xff

    override val ind: Int = buffer[offset + 1].toInt() and 0xff

    override val param1: Int = buffer[offset + 2].toInt() and 0xff

    override val param2: Int = buffer[offset + 3].toInt() and 0xff

    override fun packToContainer(): RequestContainer {
        return RequestContainer.pack(buffer, offset, size)
    }
}
