/*
 * Handles an unencrypted response whose payload, after its 6-byte header, is itself a command
 * frame.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

internal class PlainResponseContainerImpl(buffer: ByteArray, offset: Int = 0, size: Int = buffer.size - offset)
    : ResponseContainerBase(buffer, offset, size), PlainResponseContainer {

    /**
     * Here size means the inherited payload size from header bytes 4–5, not the constructor
     * argument.
     */
    override fun toCommand(): CroneCommand = CroneCommand.wrap(buffer, offset + 6, size)

}
