package com.zalsavel.payments.android.readers.vendors.miura.command

internal class ContainerCollectorImpl : MiuraContainerCollector {

    private var filled = 0
    private val container = MultipartResponseContainer.create()

    /**
     * Each frame has a 3-byte header whose third byte is the payload length, followed by the
     * payload and one checksum byte.
     */
    private var expectedSize: Int = 3

    private var data = ByteArray(3)

    override val isReady: Boolean
        get() = container.isReady

    override fun append(buffer: ByteArray, offset: Int, size: Int): Int {

        var read = 0

        // Stops once the container's last frame has arrived, so any bytes after it are left for
        // the next collector.
        while (!container.isReady && read < size) {

            // Never copies past the current frame's end or past the bytes the caller supplied.
            val amount = Math.min(expectedSize - filled, size - read)

            System.arraycopy(buffer, offset + read, data, filled, amount)

            filled += amount
            read += amount

            if (filled == expectedSize) {

                // Collected command of expected size

                // Parsing of command header after receiving first three bytes
                if (filled == 3) {

                    // Size of data is at the 3rd byte
                    expectedSize = (data[2].toInt() and 0xff) + 3 + 1

                    // Copy what we have in buffer
                    val newData = ByteArray(expectedSize)
                    System.arraycopy(data, 0, newData, 0, data.size)
                    data = newData

                    // Append buffer with rest of data
                    val rest = Math.min(expectedSize - 3, size - read)
                    // For example, a length byte of 0x05 gives expectedSize 9 (3 + 5 + 1), and up
                    // to 6 more bytes are copied here in one step.
                    System.arraycopy(buffer, offset + read, data, 3, rest)
                    filled = 3 + rest
                    read += rest
                }

                // A frame may still be incomplete here if the input ran out; the next append call
                // continues filling it.
                if (filled == expectedSize) {

                    // Append next command
                    container.append(data)
                    expectedSize = 3
                    filled = 0

                    // Create new Buffer
                    data = ByteArray(3)
                }
            }
        }

        // This returns the new position inside buffer, not the number of bytes consumed, and
        // callers pass it back as the next offset.
        return read + offset
    }

    override fun build(): ResponseContainer = container
}
