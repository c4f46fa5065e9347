/*
 * Holds the service and characteristic UUIDs, the command timeout, the power-state bytes and a
 * child logger tagged "Transport".
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import java.util.UUID

/**
 * Built from its most and least significant 64-bit halves.
 */
internal val DATECS_V2_MAIN_SERVICE_UUID =
    UUID(5009019170844404319L, 3045458486284692145L)

internal val DATECS_V2_CHARACTERISTIC_PW =
    UUID.fromString("5aaa36f3-663e-55dd-fe3b-eea441abf1ae")

internal val DATECS_V2_CHARACTERISTIC_RX =
    UUID.fromString("1fc1aa53-c454-cc24-2a76-e654afec4d9e")

internal val DATECS_V2_CHARACTERISTIC_TX =
    UUID.fromString("c20de3bd-f3ef-40aa-314e-fab34daba1d4")

internal val DATECS_V2_CHARACTERISTIC_CN =
    UUID.fromString("5e5314e2-2f7d-e430-550a-ff025e54feae")

/**
 * The command timeout, in seconds.
 */
private const val COMMAND_TIMEOUT_SEC = 10L

private const val POWER_STATE_ON: Byte = 49
private const val POWER_STATE_OFF: Byte = 48

/**
 * Created on first use, as a child of the datecsReaderV2 logger.
 */
val Log.Companion.datecsReaderV2Transport by lazy {
    Log.datecsReaderV2.get("Transport")
}
