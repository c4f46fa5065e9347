/*
 * Reads a framed command held in a byte array, without copying, starting at a given offset. Its
 * header is laid out as: byte 0 is the sequence, bytes 1–2 are the big-endian command, byte 3 is
 * the status, bytes 4–5 are the big-endian payload size, the payload starts at byte 6, and the
 * frame's last byte is an XOR checksum. The header fields are read eagerly in the constructor, so
 * the buffer must hold at least offset + 6 bytes. The command can be written out directly, read as
 * TLV, wrapped into a plain or encrypted request, or copied.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.core.toHexString
import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.calculateXorChecksum
import com.zalsavel.payments.android.readers.storage.ChannelEncryption

internal class CroneCommandImpl(
    private val buffer: ByteArray,
    private val offset: Int = 0,
    private val length: Int = buffer.size
) : CroneCommand {

    override val sequence = (buffer[offset].toInt() and 0xff).toShort()

    /**
     * Infix calls run left to right, so bytes 0x01, 0x02 give (0x01 shl 8) or 0x02 = 0x0102.
     */
    override val command = buffer[offset + 1].toInt() and 0xff shl 8 or (buffer[offset + 2].toInt() and 0xff)

    override val status = (buffer[offset + 3].toInt() and 0xff)

    override val size = buffer[offset + 4].toInt() and 0xff shl 8 or (buffer[offset + 5].toInt() and 0xff)

    /**
     * The frame is valid when it is longer than the header plus payload, fits in the buffer, and
     * its final byte equals the XOR of the bytes before it.
     */
    override val isValid: Boolean = 6 + size < length
            && offset + length <= buffer.size
            && buffer.calculateXorChecksum(offset, length - 1) == buffer[offset + length - 1]

    override fun get(index: Int) = buffer[offset + 6 + index]

    /**
     * The stream starts from the whole array, so the offset is dropped here before the header is
     * skipped.
     */
    override fun asSequence(): Sequence<Byte> = buffer.asSequence()
            .drop(offset + 6)
            .take(size)

    override fun toString(): String = "0x${buffer.toHexString(offset, length)}"

    override fun write(writer: CharacteristicValueWriter) = writer.write(DataChunk.wrap(buffer, offset, length))

    override fun tlvReader() = TlvReader.create(buffer, offset + 6, size)

    /**
     * With no encryption, the whole frame becomes the payload of a plain request; otherwise the
     * command's sequence is passed into the encrypted layout.
     */
    override fun encrypt(encryption: ChannelEncryption?, session: Int) =
        if (encryption == null) RequestContainer.wrap(buffer, offset, length)
        else RequestContainer.wrap(encryption, session, sequence.toInt(), buffer, offset, length)

    override fun rawData() = buffer.copyOfRange(offset, length + offset)

}
