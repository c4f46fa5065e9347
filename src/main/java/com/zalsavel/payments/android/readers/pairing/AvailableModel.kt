/*
 * Pairs a reader model with the devices detected for it; only this module can construct one.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.readers.core.ReaderModel

class AvailableModel internal constructor(
    val readerModel: ReaderModel,
    val detected: List<Device>)
