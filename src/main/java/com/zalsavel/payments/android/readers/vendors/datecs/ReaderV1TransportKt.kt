/*
 * File-level constants: the standard Bluetooth Serial Port Profile UUID, a three-second command
 * timeout, and the transport's child logger.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log

import java.util.UUID

internal val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

private const val COMMAND_TIMEOUT_SEC = 3L

val Log.Companion.datecsReaderV1Transport: Log by lazy { Log.datecsReaderV1.get("Transport") }
