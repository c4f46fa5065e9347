/*
 * Parses a raw BLE advertisement record into AdvertData by walking its length-type-payload
 * structures. create reads each structure's length and type bytes and dispatches the payload by
 * type to a helper. Each helper appends to the shared service list or manufacturer array. Unknown
 * types are skipped. A null record or one that stops early still yields an AdvertData holding
 * whatever was parsed so far.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.util.SparseArray

import java.util.UUID

class AdvertDataFactoryImpl : AdvertDataFactory {

    override fun create(data: ByteArray?): AdvertData {
        var shortName: String? = null
        var completeName: String? = null
        val servicesList: MutableList<UUID> = mutableListOf()
        val manufacturerDataSparseArray = SparseArray<ByteArray>()

        // A null record skips the loop, so the result has null names, no services and an empty
        // manufacturer array.
        data?.let {
            var index = 0
            while (index < data.size) {
                // The length byte counts the type byte plus the payload, read unsigned so values
                // run 0..255.
                val length = data[index].toInt() and 0xFF
                // A zero length marks the padding at the end of the record, so parsing stops
                // there.
                if (length == 0) break
                // The structure's last byte sits at index + length; with size 10, index 7 and
                // length 3 that byte would be index 10, so parsing stops instead of reading past
                // the end.
                if (index + length >= data.size) break
                val type = data[index + 1].toInt() and 0xFF
                when (type) {
                    ADV_DATA_TYPE_SERVICES_PARTIAL_16BITS,
                    ADV_DATA_TYPE_SERVICES_COMPLETE_16BITS -> services16bit(data, index + 2, length - 1, servicesList)

                    // The payload is decoded as UTF-8. A later structure of the same type
                    // overwrites an earlier name, and length 1 gives an empty string.
                    ADV_DATA_TYPE_SHORT_NAME -> shortName = String(data, index + 2, length - 1)
                    ADV_DATA_TYPE_COMPLETE_NAME -> completeName = String(data, index + 2, length - 1)
                    ADV_DATA_TYPE_SERVICES_PARTIAL_128BITS,
                    ADV_DATA_TYPE_SERVICES_COMPLETE_128BITS -> services128bit(data, index + 2, length - 1, servicesList)

                    ADV_DATA_TYPE_SERVICES_COMPLETE_32BITS,
                    ADV_DATA_TYPE_SERVICES_PARTIAL_32BITS -> services32bit(data, index + 2, length - 1, servicesList)

                    ADV_DATA_TYPE_MANUFACTURER_DATA -> manufacturerData(
                        data,
                        index + 2,
                        length - 1,
                        manufacturerDataSparseArray
                    )

                    else -> Unit
                }
                // Skips the length byte and the length bytes it counts, e.g. from index 0 with
                // length 3 to index 4.
                index += length + 1
            }
        }

        return AdvertData(
            shortName = shortName,
            completeName = completeName,
            services = servicesList,
            manufacturerData = manufacturerDataSparseArray
        )
    }

    private fun services128bit(rawBytes: ByteArray, offset: Int, length: Int, services: MutableList<UUID>) {
        var remaining = length
        var idx = offset
        // Payload bytes left over after the last whole 16-byte UUID are ignored.
        while (remaining >= 16) {
            var mostSigBits: Long = 0
            var leastSigBits: Long = 0
            // Little-endian: the first 8 bytes hold the least significant half
            for (i in 7 downTo 0) {
                // Iterating i from 7 down makes byte idx the lowest byte of each half, reversing
                // the little-endian wire order.
                leastSigBits = leastSigBits shl 8 or (rawBytes[idx + i].toLong() and 0xFF)
                mostSigBits = mostSigBits shl 8 or (rawBytes[idx + 8 + i].toLong() and 0xFF)
            }
            services.add(UUID(mostSigBits, leastSigBits))
            remaining -= 16
            idx += 16
        }
    }

    private fun services16bit(rawBytes: ByteArray, offset: Int, length: Int, services: MutableList<UUID>) {
        var remaining = length
        var idx = offset
        while (remaining >= 2) {
            // Little-endian: bytes 0x0D, 0x18 give 0x180D.
            val shortUuid = rawBytes[idx].toLong() and 0xFF or (rawBytes[idx + 1].toLong() and 0xFF shl 8)
            // Shifting by 32 puts the short ID in the top 32 bits of the high half over the base
            // UUID, e.g. 0x180D becomes 0x0000180D00001000.
            services.add(UUID(BASE_UUID_MSB or (shortUuid shl 32), BASE_UUID_LSB))
            remaining -= 2
            idx += 2
        }
    }

    private fun services32bit(rawBytes: ByteArray, offset: Int, length: Int, services: MutableList<UUID>) {
        var remaining = length
        var idx = offset
        while (remaining >= 4) {
            // The four bytes are assembled low byte first, then shifted into the top 32 bits like
            // the 16-bit form.
            val shortUuid = rawBytes[idx].toLong() and 0xFF or
                    (rawBytes[idx + 1].toLong() and 0xFF shl 8) or
                    (rawBytes[idx + 2].toLong() and 0xFF shl 16) or
                    (rawBytes[idx + 3].toLong() and 0xFF shl 24)
            services.add(UUID(BASE_UUID_MSB or (shortUuid shl 32), BASE_UUID_LSB))
            remaining -= 4
            idx += 4
        }
    }

    private fun manufacturerData(rawBytes: ByteArray, offset: Int, length: Int, manufacturerData: SparseArray<ByteArray>) {
        // The payload must at least hold the two-byte ID, otherwise it is dropped.
        if (length < 2) return
        val manufacturerId = rawBytes[offset].toInt() and 0xFF or (rawBytes[offset + 1].toInt() and 0xFF shl 8)
        // With length 2 this is an empty array. A repeated manufacturer ID replaces the earlier
        // entry in the SparseArray.
        val data = rawBytes.copyOfRange(offset + 2, offset + length)
        manufacturerData.put(manufacturerId, data)
    }
}
