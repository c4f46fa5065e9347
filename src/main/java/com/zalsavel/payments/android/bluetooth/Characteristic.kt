package com.zalsavel.payments.android.bluetooth

import java.io.Closeable
import java.util.UUID

/**
 * Representation of Bluetooth Low Energy Characteristic object.
 */
interface Characteristic: Closeable {

    /**
     * UUID of the characteristic
     */
    val uuid: UUID

}
