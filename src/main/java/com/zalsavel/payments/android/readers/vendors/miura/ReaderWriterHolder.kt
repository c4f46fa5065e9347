/*
 * Lets the transport states that hold an open link expose its container reader and characteristic
 * writer.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.vendors.miura.command.MiuraContainerReader

internal interface ReaderWriterHolder {
    val reader: MiuraContainerReader

    val writer: CharacteristicValueWriter
}
