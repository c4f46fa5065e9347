/*
 * Wraps a shared DataWriter as a per-use writer that passes each chunk on with a fixed MTU and
 * releases its usage once when closed.
 */
package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.core.DataChunk
import java.util.concurrent.atomic.AtomicBoolean

internal class BleValueWriter(private var writer: DataWriter?,
                              private val mtu: Int,
                              private val releaseUsage: () -> Unit): CharacteristicValueWriter {

    private val closed = AtomicBoolean(false)

    override fun write(data: DataChunk) {
        writer?.write(data, mtu)
    }

    override fun close() {
        // compareAndSet lets only the first close run, so releaseUsage fires once; nulling the
        // writer turns later writes into no-ops.
        if(closed.compareAndSet(false, true)) {
            writer = null
            releaseUsage()
        }
    }
}
