/*
 * Pairs the reader's serial and software info, either of which may be absent.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

internal data class DeviceInfo(
        val serial: String?,
        val software: ReaderSoftwareInfo?
)
