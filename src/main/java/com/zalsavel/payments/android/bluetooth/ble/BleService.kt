/*
 * Describes a discovered GATT service that routes values, errors and write completions to its
 * characteristics by UUID and can be closed.
 */
package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.Service
import java.io.Closeable
import java.util.UUID

internal interface BleService : Service, Closeable {
    fun deliverValue(uuid: UUID, value: ByteArray)
    fun deliverError(uuid: UUID, error: Throwable)
    fun deliverWriteFinished(uuid: UUID)
}
