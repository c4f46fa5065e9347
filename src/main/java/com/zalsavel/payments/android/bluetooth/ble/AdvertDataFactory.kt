/*
 * Declares how a raw advertisement byte record, possibly null, is turned into AdvertData.
 */
package com.zalsavel.payments.android.bluetooth.ble

interface AdvertDataFactory {

    fun create(data: ByteArray?): AdvertData
}
