/*
 * Describes one card reader that can be offered for selection, while the underlying Reader object
 * stays internal to the module.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

class AvailableReader internal constructor(
    val tag: String,
    val info: CardReaderInfo,
    val batteryState: ReaderBatteryState,
    val isOnline: Boolean,
    internal val reader: Reader,
)
