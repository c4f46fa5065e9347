/*
 * Creates a classic service for a UUID; ClassicPeripheralImpl calls it once per UUID found by SDP.
 */
package com.zalsavel.payments.android.bluetooth.classic

import java.util.UUID

internal interface ServiceFactory {

    fun create(uuid: UUID): ClassicService
}
