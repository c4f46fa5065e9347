package com.zalsavel.payments.android.bluetooth

import java.io.IOException

/**
 * Representation of Bluetooth Low Energy peripheral device.
 */
interface Peripheral {

    /**
     * Bluetooth address of the peripheral device
     */
    val address: String

    /**
     * List of services provided by peripheral device
     */
    @get:Throws(IOException::class, SecurityException::class, InterruptedException::class)
    val services: List<Service>

}
