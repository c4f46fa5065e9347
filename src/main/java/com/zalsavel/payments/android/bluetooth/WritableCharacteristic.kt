/*
 * A characteristic whose values are written through a new writer, and creating that writer may
 * throw IOException.
 */
package com.zalsavel.payments.android.bluetooth

import java.io.IOException

interface WritableCharacteristic : Characteristic {
    @Throws(IOException::class)
    fun newWriter(): CharacteristicValueWriter
}
