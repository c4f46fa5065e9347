/*
 * Holds what was parsed from one BLE advertisement record: names, service UUIDs and manufacturer
 * payloads keyed by manufacturer ID.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.util.SparseArray

import java.util.UUID

data class AdvertData(
    val shortName: String?,
    val completeName: String?,
    val services: List<UUID>,
    val manufacturerData: SparseArray<ByteArray>
)
