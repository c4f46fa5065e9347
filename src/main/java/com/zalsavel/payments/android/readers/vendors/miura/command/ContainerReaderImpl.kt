/*
 * Pulls characteristic values from the reader and feeds them to a collector until a full response
 * container is ready, returning null as soon as the reader yields null.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader

internal class ContainerReaderImpl(
        private val reader: CharacteristicValueReader
) : MiuraContainerReader {

    private var position: Int = 0
    private var collector = MiuraContainerCollector.create()
    private var bytes = ByteArray(0)

    override fun read(): ResponseContainer? {

        while (!collector.isReady) {

            if (position == bytes.size) {

                bytes = reader.read()?.let { it.copyOfRange(0, it.size) } ?: return null
                position = 0
            }

            // Bytes left over after a ready container stay buffered, so the next call starts from
            // them.
            position = collector.append(bytes, position)
        }

        return collector.build().also {
            collector = MiuraContainerCollector.create()
        }
    }

    override fun close() {
        reader.close()
    }
}
