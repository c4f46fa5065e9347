/*
 * Holds what the device info answer yielded: serial, capabilities and software stay null without
 * their tags, while battery state is always present.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

internal class DatecsDeviceInfo (
    val serial: String?,
    val capabilities: ReaderCapabilities?,
    val software: ReaderSoftwareInfo?,
    val batteryState: ReaderBatteryState
)
