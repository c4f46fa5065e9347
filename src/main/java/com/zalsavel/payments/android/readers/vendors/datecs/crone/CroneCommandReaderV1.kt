/*
 * Turns chunks from the characteristic into whole plain Crone commands. Each read() feeds bytes
 * into the collector until one frame is complete. Unused bytes of a chunk stay in buffer and
 * offset for the next call. It returns null when the underlying reader yields nothing.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader

/**
 * Crone command reader v1
 */
internal class CroneCommandReaderV1(
    private val reader: CharacteristicValueReader
) : CronePlainCommandReader {

    private var offset = 0
    private var builder = CroneDataCollectorV1()
    private var buffer = ByteArray(0)

    override fun read(): CroneCommand? {
        while (!builder.isReady()) {
            if (offset == buffer.size) {
                buffer = reader.read()?.let { it.copyOfRange(0, it.size) } ?: return null
                offset = 0
            }

            offset = builder.append(buffer, offset)
        }

        return builder.build().also {
            // A new collector is needed per frame, because a ready collector would stay ready and
            // build the same command again.
            builder = CroneDataCollectorV1()
        }
    }

    override fun close() {
        reader.close()
    }

}
