/*
 * Runs the same chunking loop as the plain reader, but each completed frame comes back as a
 * ResponseContainer. Leftover chunk bytes carry over between calls, and null means the underlying
 * reader gave nothing.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader

/**
 * Crone v2 encrypted reader
 */
internal class CroneCommandReaderV2(
    private val reader: CharacteristicValueReader
) : CroneEncryptedCommandReader {

    private var offset = 0
    private var builder = CroneDataCollectorV2()
    private var buffer = ByteArray(0)

    override fun read(): ResponseContainer? {
        while (!builder.isReady()) {
            if (offset == buffer.size) {
                buffer = reader.read()?.let { it.copyOfRange(0, it.size) } ?: return null
                offset = 0
            }

            offset = builder.append(buffer, offset)
        }

        return builder.build().also {
            // A ready collector accepts no more bytes, so each container needs a fresh one.
            builder = CroneDataCollectorV2()
        }
    }

    override fun close() {
        reader.close()
    }

}
