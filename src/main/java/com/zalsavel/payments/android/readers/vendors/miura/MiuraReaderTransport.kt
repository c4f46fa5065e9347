/*
 * Holds file-level values for the Miura transport: a 30-second command timeout, a logger named
 * Transport derived from the reader logger, and a parsed UUID.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.util.Log
import java.util.UUID

private const val COMMAND_TIMEOUT_SEC = 30L

internal val Log.Companion.miuraReaderTransport: Log by lazy { Log.miuraReader.get("Transport") }

internal val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
