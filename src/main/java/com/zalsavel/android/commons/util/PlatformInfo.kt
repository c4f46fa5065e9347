/*
 * Contract for describing the device's name, model, maker and locale.
 */
package com.zalsavel.android.commons.util

interface PlatformInfo {
    fun getDeviceName() : String?
    fun getDeviceModel() : String?
    fun getDeviceManufacturer() : String
    fun getDeviceLocale() : String
}
