package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV1

/**
 * Interface holding reader, writer
 *
 */
internal interface ReaderWriterHolder {
    /**
     * Reader
     *
     */
    val reader: CroneCommandReaderV1

    /**
     * Writer
     *
     */
    val writer: CharacteristicValueWriter
}
