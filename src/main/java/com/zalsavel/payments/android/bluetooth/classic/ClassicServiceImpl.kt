/*
 * Service holding exactly one characteristic, created from the service's own UUID; link state
 * changes and close are forwarded to that characteristic.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.Characteristic
import java.util.UUID

internal class ClassicServiceImpl(
        override val uuid: UUID,
        factory: CharacteristicsFactory
) : ClassicService {

    /**
     * The single characteristic is made from the service UUID.
     */
    private val _characteristics: List<ClassicCharacteristic> = listOf(factory.create(uuid))

    override val characteristics: List<Characteristic>
        get() = _characteristics

    override fun onLinkStateChanged(state: Int) {
        _characteristics.forEach {
            it.onLinkStateChanged(state)
        }
    }

    override fun close() {
        _characteristics.forEach {
            it.close()
        }
    }
}
