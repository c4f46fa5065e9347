package com.zalsavel.payments.android.bluetooth

import java.io.IOException

/**
 * Readable BLE characteristic.
 *
 * Allows to create synchronous readers for the characteristic.
 */
interface ReadableCharacteristic : Characteristic {

    /**
     * Create new [CharacteristicValueReader] for the characteristic.
     *
     * @return characteristic reader
     */
    @Throws(IOException::class)
    fun newReader(): CharacteristicValueReader

}
