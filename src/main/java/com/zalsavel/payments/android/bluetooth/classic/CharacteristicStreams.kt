/*
 * A closeable source of a characteristic value reader and writer; both getters are declared to
 * throw IOException, so callers must handle it.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import java.io.Closeable
import java.io.IOException

internal interface CharacteristicStreams : Closeable {

    @get:Throws(IOException::class)
    val inputStream: CharacteristicValueReader

    @get:Throws(IOException::class)
    val outputStream: CharacteristicValueWriter
}
