/*
 * Holds a ready-made request frame and passes that byte range unchanged to the writer.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.core.DataChunk

internal class RequestContainerImpl(
    private val buffer: ByteArray,
    private val offset: Int = 0,
    private val size: Int = buffer.size
) : RequestContainer {

    override fun write(writer: CharacteristicValueWriter) {
        writer.write(DataChunk.wrap(buffer, offset, size))
    }

}
