/*
 * Extends Characteristic with entry points for delivering a read value, a finished write or an
 * error.
 */
package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.Characteristic

interface BleCharacteristic : Characteristic {

    fun deliverValue(value: ByteArray)

    fun deliverWriteFinished()

    fun deliverError(error: Throwable)
}
