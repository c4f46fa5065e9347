/*
 * Builds each platform service on first access and then reuses it. Values from android.os.Build
 * are captured once, when info or version is first read. The locale is passed as a function, not a
 * value, so every getDeviceLocale call reflects the current default locale.
 */
package com.zalsavel.android.commons.util

import java.util.Locale

class PlatformImpl : Platform{
    override val clock: PlatformClock by lazy {
        PlatformClockImpl()
    }
    override val time : SystemTime by lazy {
        SystemTimeImpl()
    }
    override val version : PlatformVersion by lazy {
        PlatformVersionImpl(android.os.Build.VERSION.SDK_INT)
    }
    override val info: PlatformInfo by lazy {
        PlatformInfoImpl(android.os.Build.PRODUCT,
                android.os.Build.DEVICE,
                android.os.Build.MODEL,
                android.os.Build.BRAND,
                android.os.Build.MANUFACTURER,
                { Locale.getDefault().toString() }
        )
    }
    override val bluetooth: BluetoothInfo by lazy {
        BluetoothInfoImpl()
    }
}
