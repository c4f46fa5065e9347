package com.zalsavel.payments.android.bluetooth

import java.io.Closeable
import java.util.UUID

/**
 * Representation of Bluetooth Low Energy Service object.
 */
interface Service: Closeable {

    /**
     * UUID of Bluetooth Low Energy Service
     */
    val uuid: UUID

    /**
     * List of characteristics provided by Bluetooth Low Energy Service
     */
    val characteristics: List<Characteristic>

}
