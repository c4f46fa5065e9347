/*
 * Holds the advertising-data type codes that AdvertDataFactoryImpl switches on, and the base UUID
 * halves it combines with short service IDs.
 */
package com.zalsavel.payments.android.bluetooth.ble

// Halves of the Bluetooth base UUID, used to expand 16- and 32-bit service UUIDs
internal const val BASE_UUID_MSB: Long = 0x1000L
internal const val BASE_UUID_LSB: Long = -9223371485494954757L

internal const val ADV_DATA_TYPE_SHORT_NAME = 0x08

internal const val ADV_DATA_TYPE_COMPLETE_NAME = 0x09

/**
 * The type byte is masked to 0..255 before the comparison, so this matches a stored byte of -1.
 */
internal const val ADV_DATA_TYPE_MANUFACTURER_DATA = 0xff

internal const val ADV_DATA_TYPE_SERVICES_PARTIAL_16BITS = 0x02

internal const val ADV_DATA_TYPE_SERVICES_COMPLETE_16BITS = 0x03

internal const val ADV_DATA_TYPE_SERVICES_PARTIAL_32BITS = 0x04

internal const val ADV_DATA_TYPE_SERVICES_COMPLETE_32BITS = 0x05

internal const val ADV_DATA_TYPE_SERVICES_PARTIAL_128BITS = 0x06

internal const val ADV_DATA_TYPE_SERVICES_COMPLETE_128BITS = 0x07
