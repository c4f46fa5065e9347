/*
 * Single entry point to device services (clock, time, OS version, device info and Bluetooth),
 * backed by lazily built Android implementations.
 */
package com.zalsavel.android.commons.util

interface Platform {
    val time : SystemTime
    val version : PlatformVersion
    val clock: PlatformClock
    val info :  PlatformInfo
    val bluetooth : BluetoothInfo
    companion object : Platform by PlatformImpl()
}
