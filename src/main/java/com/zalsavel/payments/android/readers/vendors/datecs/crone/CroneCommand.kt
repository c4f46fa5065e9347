package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.storage.ChannelEncryption

/**
 * Crone command
 *
 */
internal interface CroneCommand {

    /**
     * Sequence number
     *
     */
    val sequence: Short

    /**
     * Command id
     *
     */
    val command: Int

    /**
     * Status
     *
     */
    val status: Int

    /**
     * Size of crone command
     *
     */
    val size: Int

    /**
     * Get byte by the index
     */
    operator fun get(index: Int): Byte

    /**
     * Whether the command is valid
     *
     */
    val isValid: Boolean

    /**
     * Crone command as sequence of bytes
     */
    fun asSequence(): Sequence<Byte>

    /**
     * Raw data
     */
    fun rawData(): ByteArray

    /**
     * Tlv reader
     *
     */
    fun tlvReader(): TlvReader

    /**
     * Write crone command to characteristic
     *
     */
    fun write(writer: CharacteristicValueWriter)

    /**
     * Command toString
     *
     */
    override fun toString(): String

    /**
     * Encrypt request
     */
    fun encrypt(
        encryption: ChannelEncryption?,
        session: Int
    ): RequestContainer

    /**
     * The buffer is wrapped as given, starting at offset and spanning size bytes.
     */
    companion object {
        /**
         * Wrap crone command from buffer
         */
        fun wrap(buffer: ByteArray, offset: Int = 0,
                 size: Int = buffer.size) : CroneCommand = CroneCommandImpl(buffer, offset, size)
    }
}
